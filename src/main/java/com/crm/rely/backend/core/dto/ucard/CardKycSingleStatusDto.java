/*
 * A single KYC record joined with the user's info and card data. Names appear three times, with
 * info, plain and card or kyc prefixes, and files come in three CustomFileDto lists.
 */
package com.crm.rely.backend.core.dto.ucard;

import com.crm.rely.backend.core.dto.custom.file.CustomFileDto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
public class CardKycSingleStatusDto implements Serializable {

    private String infoFirstName;
    private String infoLastName;
    private String middle;
    private String country;
    private String infoName;
    private String idBackUrl;
    private String idFrontUrl;
    private String idHoldUrl;
    /**
     * cardFiles, kycFiles and infoFiles are separate lists, and each entry is a path with an
     * integer type.
     */
    private List<CustomFileDto> cardFiles;
    private String firstName;
    private String lastName;
    private String cardName;
    private Integer kycAuthStatus;
    private String merchantCountry;
    private Long cId;
    private Integer kycStatus;
    private String externalUserId;
    private List<CustomFileDto> kycFiles;
    private Long customId;
    private List<CustomFileDto> infoFiles;
    private String kycIdNumber;
    private String kycNumber;
    private String kycName;
    private Long kycApproveId;
    private Long id;
    private String uniqueId;
    /**
     * status is an integer with statusDesc as its text, kept apart from kycStatus and
     * kycAuthStatus.
     */
    private Integer status;
    private String statusDesc;
    private String email;
    private String mobile;
    private String idType;
    private Date addTime;
}
