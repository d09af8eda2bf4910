/*
 * Carries a deposit: a sign, the cId, an order number, a callback URL, a type, a card number, a
 * fee and a withdrawInfoType.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardDepositEntity implements Serializable {

    private String sign;
    private Long cId;
    private String orderNo;
    /**
     * Kept as a String while fee is a BigDecimal, so this class applies no numeric check to the
     * amount.
     */
    private String amount;
    private String callBackUrl;
    private String type;
    private String cardNumber;
    private BigDecimal fee;
    private String withdrawInfoType;
}
