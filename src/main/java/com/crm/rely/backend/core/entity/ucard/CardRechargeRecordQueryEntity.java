/*
 * Carries a cardNo and pages with its own Long page and pageSize fields rather than by extending
 * BasePageEntity.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardRechargeRecordQueryEntity implements Serializable {

    private String cardNo;
    private Long page;
    private Long pageSize;
}
