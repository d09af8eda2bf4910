/*
 * A KYC verification record: config, card type, verify id and type, customer and end user,
 * applicant and external ids, country, web link, and customAuth and metaInfo strings.
 */
package com.crm.rely.backend.core.entity.custom.kyc;

import lombok.Data;

import java.io.Serializable;

@Data
public class CustomKycVerifyRecodeEntity implements Serializable {

    private String config;
    private String cardType;
    private Long verifyId;
    private Integer verifyType;
    private String endUserId;
    private Long customId;
    private String webUrl;
    private String applicantId;
    private String externalUserId;
    private String country;
    private String customAuth;
    private String metaInfo;
}
