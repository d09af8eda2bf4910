/*
 * JPA entity for ucard_card, one row per card. It links a uniqueId and cardTypeId to the card's
 * number, cvv, pin and expiry. It also keeps the card's status, logistics, freeze and cancel state
 * as text, with add and modify times.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "ucard_card")
public class UcardCardTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String cardNo;
    private String uniqueId;
    private Integer cardTypeId;
    private String status;
    private String logisticsStatus;
    private String cardNumber;
    private String cvv;
    private String freezeStatus;
    private String freezeType;
    private Date addTime;
    private Boolean blocked;
    private String cardStatus;
    private Date modifyTime;
    /**
     * A text column so the activation URL is not cut to a default string length.
     */
    @Column(columnDefinition = "text")
    private String activateUrl;
    private String expireDate;
    private String merchantOrderNo;
    private String cancelStatus;
    private String pin;
    private String type;
    private String subType;
    private Long transactionTime;
    /**
     * Free-form remark in a text column, with no length limit from the mapping.
     */
    @Column(columnDefinition = "text")
    private String remark;
    private String activeCode;
}
