/*
 * One issued card joined with its card type's recharge limits and fees and the owner's email and
 * name. It carries both cardNo and cardNumber, separate status strings for card, logistics, freeze
 * and cancel, and a blocked flag.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class UcardCardDto implements Serializable {

    private String rechargeCurrency;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private String rechargeDigital;
    private BigDecimal rechargeFixedFee;
    private BigDecimal rechargeFeeRate;
    private Long id;
    private String cardNo;
    private String cardNumber;
    private String uniqueId;
    private Integer cardTypeId;
    private String type;
    private String subType;
    private String status;
    private String cardStatus;
    private String logisticsStatus;
    private String freezeStatus;
    private String freezeType;
    /**
     * blocked is a Boolean wrapper, so Lombok generates getBlocked and the value may be null.
     */
    private Boolean blocked;
    private String cancelStatus;
    private String expireDate;
    private String merchantOrderNo;
    private String remark;
    private Date addTime;
    private Date modifyTime;
    private Long cId;
    private String email;
    private String firstName;
    private String lastName;
}
