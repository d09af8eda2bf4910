/*
 * One card type's settings: recharge currency, minimum and maximum quotas, fixed fee and fee rate,
 * card fee next to originalCardFee, and holder rules such as needCardHolder and cardHolderModel.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class CardTypeDto implements Serializable {

    private String rechargeCurrency;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private String rechargeDigital;
    private BigDecimal rechargeFixedFee;
    private BigDecimal rechargeFeeRate;
    private BigDecimal cardFee;
    private Long id;
    private Integer cardTypeId;
    private Integer enableStatus;
    private Integer cardCategory;
    private Date addTime;
    /**
     * This is a Boolean wrapper, so Lombok's getter is getNeedCardHolder and it may be null.
     */
    private Boolean needCardHolder;
    private String cardHolderModel;
    private String type;
    private String risk;
    private String support;
    private String supportHolderAreaCode;
    private String supportHolderRegin;
    private BigDecimal originalCardFee;
}
