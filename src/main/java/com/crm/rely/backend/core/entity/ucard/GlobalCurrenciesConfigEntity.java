/*
 * Holds one payout configuration, identified by type, payoutCurrency, transferTypeId and
 * payoutMethodId. It carries minimum and maximum quota, a yearly transfer quota, a fee rate, a
 * fixed fee and an exchange rate, all BigDecimal.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalCurrenciesConfigEntity implements Serializable {

    /**
     * This class does not check the minimum against the maximum.
     */
    private BigDecimal minQuotaConfig;
    private BigDecimal maxQuotaConfig;
    private BigDecimal yearTransferAmountQuotaConfig;
    private BigDecimal feeRateConfig;
    private BigDecimal fixedFeeConfig;
    private String type;
    private String payoutCurrency;
    private String transferTypeId;
    private String payoutMethodId;
    private BigDecimal exchangeRate;
}
