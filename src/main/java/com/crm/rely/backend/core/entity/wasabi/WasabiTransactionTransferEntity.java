/*
 * Describes a transfer order: merchant order number, payout currency, transfer type and method,
 * country, send currency, a BigDecimal transferAmount and the receiver's bank account number.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiTransactionTransferEntity implements Serializable {

    private String merchantOrderNo;
    private String payoutCurrency;
    private String transferType;
    private String payoutMethod;
    private String country;
    private String sendCurrency;
    private BigDecimal transferAmount;
    private String receiverBankAccountNumber;
}
