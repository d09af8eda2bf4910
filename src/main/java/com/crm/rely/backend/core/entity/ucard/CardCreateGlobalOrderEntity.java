/*
 * Holds transferAmount and amount as two separate BigDecimals, along with a uniqueId, a deduction
 * account type, a card number and the cId.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardCreateGlobalOrderEntity implements Serializable {

    /**
     * Nothing in this class ties the two amounts to each other; each is set on its own.
     */
    private BigDecimal transferAmount;
    private BigDecimal amount;
    private String uniqueId;
    private String deductionAccountType;
    private String cardNumber;
    private Long cId;
}
