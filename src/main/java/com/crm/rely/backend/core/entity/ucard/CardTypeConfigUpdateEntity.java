/*
 * Holds the settings for one cardTypeId: cardFee, originalCardFee, and a recharge range from
 * rechargeMinQuota to rechargeMaxQuota.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardTypeConfigUpdateEntity implements Serializable {

    private Integer cardTypeId;
    private BigDecimal cardFee;
    private BigDecimal originalCardFee;
    /**
     * This class does not check that the minimum quota is at most the maximum.
     */
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
}
