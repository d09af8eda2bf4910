/*
 * Answers a rate query with fee rate, fixed and deducted fees, per-transfer limits, used and
 * yearly quotas, and transfer amount; none is derived here.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalQueryExchangeRateDto implements Serializable {

    private BigDecimal feeRate;
    private BigDecimal exchangeRate;
    private BigDecimal minQuota;
    private BigDecimal maxQuota;
    private BigDecimal usedQuota;
    private BigDecimal transferAmount;
    private BigDecimal yearTransferAmountQuota;
    private BigDecimal deductionFee;
    private BigDecimal fixedFee;
}
