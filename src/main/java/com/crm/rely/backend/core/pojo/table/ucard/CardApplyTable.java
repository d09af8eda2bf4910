/*
 * Holds one card application per row: merchant, holder and refund identifiers, several separate
 * status fields, applicant contact and mailing details, the charged amount and approval notes. The
 * status fields mix types, since holderStatus and status are strings while tradeType,
 * approveStatus and tradeStatus are integers, so each must be compared in its own type. Every
 * field is nullable because only wrapper types are used.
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
@Table(name = "card_apply")
public class CardApplyTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String orderNo;
    private String cardNo;
    private String merchantOrderNo;
    private String holderMerchantOrderNo;
    private String serial;
    private String refundSerial;
    private String uniqueId;
    private Integer cardTypeId;
    private String holderStatus;
    private String status;
    private Date addTime;
    private String mobile;
    private String email;
    private Integer tradeType;
    private Integer approveStatus;
    private String holderDescription;
    private String statusFlowLocation;
    private String holderId;
    /**
     * respMsg is a text column, so a long response fits without a varchar limit.
     */
    @Column(columnDefinition = "text")
    private String respMsg;
    private Integer tradeStatus;
    private String cardNumber;
    private String note;
    private Integer discountType;
    private Long login;
    /**
     * amount declares no precision or scale, so its column takes the provider default rather than
     * the 19,8 used for rates elsewhere.
     */
    private BigDecimal amount;
    private Date modifyTime;
    private String lastName;
    private String firstName;
    private String areaCode;
    private String mailingCountry;
    private String mailingTown;
    private String mailingPostCode;
    private String mailingAddress;
    private String mailingAddressCn;
    private String mailingAreaCode;
    private String mailingMobile;
    private String approveDesc;
    private String type;
    private String subType;
    @Column(columnDefinition = "text")
    private String remark;
}
