/*
 * Requests a new card of a Long cardTypeId for a holder, with a merchant order number, a
 * BigDecimal amount and a card number.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiOpenCardEntity implements Serializable {

    private String merchantOrderNo;
    private Long cardTypeId;
    private String holderId;
    private BigDecimal amount;
    private String cardNumber;
}
