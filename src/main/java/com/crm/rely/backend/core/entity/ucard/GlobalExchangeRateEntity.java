/*
 * Holds a fromCurrency, a toCurrency and a BigDecimal amount.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalExchangeRateEntity implements Serializable {

    private String fromCurrency;
    private String toCurrency;
    private BigDecimal amount;
}
