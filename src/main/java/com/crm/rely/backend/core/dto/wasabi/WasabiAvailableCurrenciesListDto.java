/*
 * A flattened row of a payout route: transfer type and payout method split into id and value
 * columns, with limits, yearly quota and fees.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class WasabiAvailableCurrenciesListDto implements Serializable {

    private Long id;
    private String payoutCurrency;
    private String transferTypeId;
    private String transferTypeValue;
    private String payoutMethodId;
    private String payoutMethodValue;
    private String country;
    private BigDecimal minQuota;
    private BigDecimal maxQuota;
    private BigDecimal yearTransferAmountQuota;
    private BigDecimal feeRate;
    private BigDecimal fixedFee;
    private String status;
    private Date addTime;
    /**
     * The fields ending in Config stand beside the fields of the same name, so one row can hold
     * two values of every limit and fee.
     */
    private BigDecimal minQuotaConfig;
    private BigDecimal maxQuotaConfig;
    private BigDecimal yearTransferAmountQuotaConfig;
    private BigDecimal feeRateConfig;
    private BigDecimal fixedFeeConfig;
}
