/*
 * One on-chain wallet deposit of a user: blockchain, address and transaction id, the received
 * amount in its received currency, and a separate amount.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class UcardWalletDepositDto implements Serializable {

    private Long id;
    private Long cId;
    private String uniqueId;
    private String blockchain;
    private String address;
    private String transactionId;
    private BigDecimal receivedAmount;
    private String receivedCurrency;
    private BigDecimal amount;
    private Date addTime;
}
