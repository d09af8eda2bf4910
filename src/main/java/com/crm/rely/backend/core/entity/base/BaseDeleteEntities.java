/*
 * Ids of rows to delete; the list may be null or empty.
 */
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class BaseDeleteEntities implements Serializable {

    private List<Long> ids;
}
