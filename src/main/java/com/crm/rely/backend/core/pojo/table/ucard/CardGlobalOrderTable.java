/*
 * Tracks one outbound transfer order. It holds the amount and fee deducted from an account, the
 * deduction and refund merchant order numbers, and the route through currency, transfer type,
 * payout method and country. It also holds the transfer amount, several status fields and approval
 * details including time, user and description.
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
@Table(name = "card_global_order")
public class CardGlobalOrderTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String deductionMerchantOrderNo;
    private String refundMerchantOrderNo;
    private String orderNo;
    private BigDecimal deductionAmount;
    private BigDecimal deductionFee;
    private Date addTime;
    private String merchantOrderNo;
    private String payoutCurrency;
    private String transferType;
    private String payoutMethod;
    private String error;
    private String status;
    private String complianceStatus;
    private Long customId;
    private String uniqueId;
    private String deductionAccountStatus;
    /**
     * approveStatus is an Integer while status, complianceStatus and deductionAccountStatus are
     * strings, so each status must be compared in its own type.
     */
    private Integer approveStatus;
    private String country;
    private String deductionAccountType;
    private String cardNumber;
    private Date modifyTime;
    private String receiverBankAccountNumber;
    /**
     * This is a Boolean, so null is a third state besides true and false, and unboxing a null
     * value throws NullPointerException.
     */
    private Boolean needSupplement;
    private String sendCurrency;
    private BigDecimal fee;
    private BigDecimal transferAmount;
    private Date approveTime;
    private Long approveUser;
    private String approveDesc;
}
