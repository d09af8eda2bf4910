/*
 * Holds a currency conversion's amount, rate, fee and received amount; nothing here derives one
 * from another, so callers keep them consistent.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalExchangeRateDto implements Serializable {

    private String fromCurrency;
    private String toCurrency;
    private BigDecimal amount;
    private BigDecimal rate;
    private BigDecimal fee;
    private BigDecimal receivedAmount;
}
