/*
 * JPA entity for ucard_wallet_withdraw, one row per withdrawal request to an external address. It
 * records requestId and orderNo, the target address and blockchain, the amount and received amount
 * and currency, and the transaction id. It also keeps the review outcome (reason, approveUser,
 * approveTime) and the times added and modified.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "ucard_wallet_withdraw")
public class UcardWalletWithdrawTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String requestId;
    private String address;
    private String blockchain;
    private String uniqueId;
    private String receivedCurrency;
    private BigDecimal amount;
    private Date addTime;
    private BigDecimal receivedAmount;
    private Long cId;
    private String orderNo;
    private String transactionId;
    /** 1 waiting for review, 2 approved (sent to the custodian), 3 rejected, 4 cancelled, 5 done, 6 failed */
    private Integer status;
    private Long reason;
    private Long approveUser;
    private Date approveTime;
    private Date modifyTime;
}
