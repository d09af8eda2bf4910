/*
 * Holds an exchangeRate from currency to convertCurrency, with a type and an Integer enableStatus.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardBlockchainRateConfigAddEntity implements Serializable {

    private String currency;
    private String convertCurrency;
    private String type;
    /**
     * Lombok equals on BigDecimal compares scale as well as value, so rates of 1.0 and 1.00 make
     * the entities unequal.
     */
    private BigDecimal exchangeRate;
    private Integer enableStatus;
}
