/*
 * Holds the inputs of an exchange-rate query: payout currency, transfer type, payout method, the
 * uniqueId and a BigDecimal amount.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalQueryExchangeRateEntity implements Serializable {

    private String payoutCurrency;
    private String transferTypeId;
    private String payoutMethodId;
    private String uniqueId;
    private BigDecimal amount;
}
