/*
 * One card application with its order numbers, chosen card type, amount, holder data, several
 * status fields, and the applicant's contact and mailing details, held as strings, integers and
 * BigDecimal.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class CardApplyDto implements Serializable {

    private String orderNo;
    private Long id;
    private String cardNo;
    private String merchantOrderNo;
    private String uniqueId;
    private Integer cardTypeId;
    private String cardNumber;
    private String type;
    private String subType;
    private BigDecimal amount;
    private Integer discountType;
    private Long login;
    private String holderId;
    private String holderStatus;
    private String holderDescription;
    private String status;
    /**
     * Trade and approval states are integers, while status and holderStatus are strings.
     */
    private Integer tradeType;
    private Integer tradeStatus;
    private Integer approveStatus;
    private String approveDesc;
    private String note;
    private String firstName;
    private String lastName;
    private String email;
    private String areaCode;
    private String mobile;
    /**
     * The mailing fields hold an address and phone of their own, separate from areaCode and mobile
     * above.
     */
    private String mailingCountry;
    private String mailingTown;
    private String mailingPostCode;
    private String mailingAddress;
    private String mailingAddressCn;
    private String mailingAreaCode;
    private String mailingMobile;
    private String remark;
    private Date addTime;
    private Date modifyTime;
}
