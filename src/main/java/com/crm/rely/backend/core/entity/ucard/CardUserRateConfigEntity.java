/*
 * Holds the rates for one uniqueId: cardRechargeFeeRate, globalFeeRate and globalFixedFee, all as
 * BigDecimal so decimal fractions stay exact.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardUserRateConfigEntity implements Serializable {
    private String uniqueId;
    private BigDecimal cardRechargeFeeRate;
    private BigDecimal globalFeeRate;
    private BigDecimal globalFixedFee;
}
