/*
 * Carries one transfer order with its merchant order numbers, sender, payout route, amounts,
 * deduction account, receiver, statuses and approval fields, plus the order's data fields.
 * dataDtos holds values tied to this order, while fieldDtos uses the separate WasabiFieldDto
 * shape. Both lists start null.
 */
package com.crm.rely.backend.core.dto.ucard;

import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@Data
public class GlobalOrderDto implements Serializable {

    private Long id;
    private String orderNo;
    private String merchantOrderNo;
    private String deductionMerchantOrderNo;
    private String refundMerchantOrderNo;
    private Long customId;
    private String uniqueId;
    private String country;
    private String payoutCurrency;
    private String payoutMethod;
    private String transferType;
    private String sendCurrency;
    private BigDecimal deductionAmount;
    private BigDecimal deductionFee;
    private BigDecimal fee;
    private BigDecimal transferAmount;
    private String deductionAccountType;
    private String deductionAccountStatus;
    private String cardNumber;
    private String receiverBankAccountNumber;
    private String status;
    private String complianceStatus;
    private String error;
    private Boolean needSupplement;
    private Integer approveStatus;
    private Date approveTime;
    private Long approveUser;
    private String approveDesc;
    private Date addTime;
    private Date modifyTime;
    private List<GlobalOrderDataDto> dataDtos;
    private List<WasabiFieldDto> fieldDtos;
}
