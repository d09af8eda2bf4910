/*
 * JPA entity for the card_type table, holding one card type's settings: recharge limits, fees,
 * currency and holder requirements. Lombok @Data generates the getters, setters, equals, hashCode
 * and toString.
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
@Table(name = "card_type")
public class CardTypeTable implements Serializable {

    /**
     * With IDENTITY the database fills the key on insert, so id stays null on a new object until
     * it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Integer cardTypeId;
    private Integer enableStatus;
    private Integer cardCategory;
    private Date addTime;
    private Boolean needCardHolder;
    private String cardHolderModel;
    private String type;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private String rechargeCurrency;
    private String rechargeDigital;
    private BigDecimal rechargeFixedFee;
    /**
     * Kept at 19 digits with 8 after the point so a small rate keeps its full scale; the other
     * BigDecimal fields use the JPA default column definition.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal rechargeFeeRate;
    private String risk;
    private String support;
    private String supportHolderAreaCode;
    private String supportHolderRegin;
}
