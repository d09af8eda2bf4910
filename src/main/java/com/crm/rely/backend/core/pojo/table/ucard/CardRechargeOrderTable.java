/*
 * Records a card top-up: the amount and currency paid, the fee and recharge fee, the amount and
 * currency received, the exchange rate, and status and approval fields.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_recharge_order")
public class CardRechargeOrderTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String merchantOrderNo;
    private String cardNo;
    private String status;
    private String rechargeType;
    private String cardNumber;
    private BigDecimal amount;
    private BigDecimal fee;
    private String currency;
    private BigDecimal receivedAmount;
    private String receivedCurrency;
    /**
     * transactionTime is a string while addTime and modifyTime are dates, so it is stored exactly
     * as given.
     */
    private String transactionTime;
    private Date addTime;
    private Integer approveStatus;
    private String uniqueId;
    private Date modifyTime;
    private BigDecimal rechargeFee;
    /**
     * Scale 8 keeps a rate such as 7.24681357 exact, while the amounts around it use the provider
     * default precision.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal exchangeRate;
}
