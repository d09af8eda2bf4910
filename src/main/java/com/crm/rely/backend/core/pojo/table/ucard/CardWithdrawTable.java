/*
 * JPA entity for card_withdraw. Each row holds one card withdrawal's order numbers (merchant,
 * deposit and internal), card number, amount, fee, status text and add and modify times.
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
@Table(name = "card_withdraw")
public class CardWithdrawTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String merchantOrderNo;
    private String cardNumber;
    private BigDecimal fee;
    private String uniqueId;
    private String type;
    private Date addTime;
    private String status;
    private BigDecimal amount;
    private Date modifyTime;
    private String depositOrderNo;
    private String internalOrderNo;
    /**
     * A text column rather than a default-length string, so a long callback URL fits.
     */
    @Column(columnDefinition = "text")
    private String callbackUrl;
}
