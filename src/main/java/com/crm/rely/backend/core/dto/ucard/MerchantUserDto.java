/*
 * A card user's profile: KYC, approval, auth and photo states as integer codes, identity and
 * contact details, ID document image links, a mailing address block, and the fee settings for card
 * recharge and global transfers.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class MerchantUserDto implements Serializable {

    private Integer kycStatus;
    private Integer approveStatus;
    private Long id;
    private String uniqueId;
    private String email;
    private Integer cardCategory;
    private String mobile;
    /**
     * Lombok names these accessors getCId and setCId; the user carries both cId and customId as
     * separate Long fields.
     */
    private Long cId;
    private Long customId;
    private Integer authStatus;
    private String firstName;
    private String lastName;
    private String country;
    private String idType;
    private String externalUserId;
    private BigDecimal cardRechargeFeeRate;
    private BigDecimal globalFeeRate;
    private BigDecimal globalFixedFee;
    private String areaCode;
    private String mailingCountry;
    private String mailingTown;
    private String mailingPostCode;
    private String mailingAddress;
    private String mailingAddressCn;
    private String mailingAreaCode;
    private String mailingMobile;
    private String idFrontUrl;
    private String idBackUrl;
    private String idHoldUrl;
    private Integer photoStatus;
    private Date addTime;
    private Date modifyTime;
}
