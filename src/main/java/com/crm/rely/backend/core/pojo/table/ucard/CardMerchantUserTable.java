/*
 * Holds one card user's profile. It covers several identifiers, contact and mailing details,
 * identity document image URLs and their ids, and integer auth and photo statuses. It also keeps
 * per-user fee terms for card recharges and global transfers.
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
@Table(name = "card_merchant_user")
public class CardMerchantUserTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uniqueId;
    private String email;
    private Integer cardCategory;
    private String mobile;
    private Long cId;
    private Long customId;
    private Integer authStatus;
    private String firstName;
    private String lastName;
    private String country;
    /**
     * Scale 8 keeps a per-user rate such as 0.015 exact.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal cardRechargeFeeRate;
    @Column(columnDefinition = "text")
    private String kycVerifyUrl;
    private String idType;
    private String externalUserId;
    private String applicantId;
    private Date addTime;
    private Date modifyTime;
    private String areaCode;
    private String mailingCountry;
    private String mailingTown;
    private String mailingPostCode;
    private String mailingAddress;
    private String mailingAddressCn;
    private String mailingAreaCode;
    private String mailingMobile;
    /**
     * The three image URLs are text columns, while their matching ids, such as idFrontId, are
     * default-length strings.
     */
    @Column(columnDefinition = "text")
    private String idFrontUrl;
    @Column(columnDefinition = "text")
    private String idBackUrl;
    @Column(columnDefinition = "text")
    private String idHoldUrl;
    private String idFrontId;
    private String idBackId;
    private String idHoldId;
    private Integer photoStatus;
    /**
     * globalFeeRate has scale 8 but globalFixedFee uses the provider default, matching the feeRate
     * and fixedFee pair in CardGlobalCurrenciesTable.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal globalFeeRate;
    private BigDecimal globalFixedFee;
}
