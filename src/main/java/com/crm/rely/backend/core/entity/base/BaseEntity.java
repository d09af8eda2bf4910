/*
 * Just a Long id; SingleLongEntity has the same shape but never equals it.
 */
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

import java.io.Serializable;

@Data
public class BaseEntity implements Serializable {

    private Long id;
}
