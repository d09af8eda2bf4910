/*
 * Holds a recharge request: uniqueId, a card number, a BigDecimal amount and an order number.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardRechargeEntity implements Serializable {

    private String uniqueId;
    private String cardNo;
    private BigDecimal amount;
    private String orderNo;
}
