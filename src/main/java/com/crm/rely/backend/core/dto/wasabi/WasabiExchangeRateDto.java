/*
 * An exchange rate for one payout route, its transfer type and payout method nested as id-value
 * pairs.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiExchangeRateDto implements Serializable {

    private String payoutCurrency;
    private WasabiMethodDto transferType;
    private WasabiMethodDto payoutMethod;
    private String country;
    private BigDecimal exchangeRate;
}
