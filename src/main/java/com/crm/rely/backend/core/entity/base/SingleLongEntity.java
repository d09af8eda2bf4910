/*
 * A lone Long id, for requests naming one row.
 */
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

import java.io.Serializable;

@Data
public class SingleLongEntity implements Serializable {

    private Long id;
}
