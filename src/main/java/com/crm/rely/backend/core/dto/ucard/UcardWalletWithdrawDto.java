/*
 * One wallet withdrawal of a user: order and request ids, blockchain and address, transaction id,
 * sent and received amounts, a numeric status and reason code, and add and modify times.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class UcardWalletWithdrawDto implements Serializable {

    private Long id;
    private Long cId;
    private String uniqueId;
    private String orderNo;
    private String blockchain;
    private String address;
    private BigDecimal amount;
    private BigDecimal receivedAmount;
    private String receivedCurrency;
    private String requestId;
    private String transactionId;
    private Integer status;
    private Long reason;
    private Date addTime;
    private Date modifyTime;
}
