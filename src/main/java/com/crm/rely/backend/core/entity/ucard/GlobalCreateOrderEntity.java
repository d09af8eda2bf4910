/*
 * Holds a remittance order: transferAmount and amount, uniqueId, payoutCurrency, transferType,
 * payoutMethod, deduction account type, card number, receiver bank account number and the cId.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalCreateOrderEntity implements Serializable {

    private BigDecimal transferAmount;
    private BigDecimal amount;
    private String uniqueId;
    private String payoutCurrency;
    /**
     * Plain names here, whereas the currency config entities use transferTypeId and
     * payoutMethodId.
     */
    private String transferType;
    private String payoutMethod;
    private String deductionAccountType;
    private String cardNumber;
    private String receiverBankAccountNumber;
    private Long cId;
}
