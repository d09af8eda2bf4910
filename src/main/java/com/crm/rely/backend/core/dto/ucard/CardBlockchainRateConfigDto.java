/*
 * A BigDecimal exchangeRate between currency and convertCurrency for a given type, with an integer
 * enableStatus.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardBlockchainRateConfigDto implements Serializable {

    private Long id;
    private String currency;
    private String convertCurrency;
    private String type;
    private BigDecimal exchangeRate;
    private Integer enableStatus;
}
