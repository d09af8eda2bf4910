/*
 * Requests a wallet deposit of a BigDecimal amount in a currency under a merchant order number.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiWalletDepositEntity implements Serializable {

    private String merchantOrderNo;
    private String currency;
    private BigDecimal amount;
}
