/*
 * Carries a uniqueId with Long page and pageSize for a paged order lookup.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalTransferOrderEntity implements Serializable {

    private String uniqueId;
    private Long page;
    private Long pageSize;
}
