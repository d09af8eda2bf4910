/*
 * The KYC state of one card application with the owner's contact fields. status is an integer with
 * statusDesc beside it, and cardTypeId and cardCategory name the card concerned.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardKycStatusDto implements Serializable {

    private Integer status;
    private String externalUserId;
    private Long id;
    private String uniqueId;
    private Integer cardTypeId;
    private Integer cardCategory;
    private String statusDesc;
    private Date addTime;
    private Date modifyTime;
    private Long cId;
    private String email;
    private String mobile;
    private String firstName;
    private String lastName;
    private String country;
}
