/*
 * Configures each card type: whether it is a contact card, its current and original card fee, its
 * minimum and maximum recharge amounts, and add and modify times.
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
@Table(name = "card_type_config")
public class CardTypeConfigTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Integer cardTypeId;
    /**
     * Because the field is a Boolean wrapper, Lombok names its getter getIsContact, since the
     * is-prefix form applies only to primitive boolean.
     */
    private Boolean isContact;
    private BigDecimal cardFee;
    private BigDecimal originalCardFee;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private Date modifyTime;
    private Date addTime;
}
