/*
 * One recharge order: order numbers, card and recharge type, and amounts and fees in currency and
 * receivedCurrency with the exchangeRate between them. It also has a string status and an integer
 * approveStatus.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class CardRechargeOrderDto implements Serializable {

    private Long id;
    private String merchantOrderNo;
    private String cardNo;
    private String cardNumber;
    private String uniqueId;
    private String rechargeType;
    private BigDecimal amount;
    /**
     * fee and rechargeFee are two separate fields.
     */
    private BigDecimal fee;
    private BigDecimal rechargeFee;
    private String currency;
    private BigDecimal receivedAmount;
    private String receivedCurrency;
    private BigDecimal exchangeRate;
    private String status;
    private Integer approveStatus;
    private String transactionTime;
    private Date addTime;
    private Date modifyTime;
}
