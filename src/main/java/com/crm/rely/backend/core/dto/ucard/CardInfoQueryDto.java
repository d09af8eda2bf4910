/*
 * A card with its owner's details. status, cardStatus and freezeStatus are separate strings next
 * to the blocked flag, and expireDate is text while addTime is a Date.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardInfoQueryDto implements Serializable {

    private Long id;
    private String cardNo;
    private String cardNumber;
    private String uniqueId;
    private Integer cardTypeId;
    private String type;
    private String status;
    private String cardStatus;
    private String freezeStatus;
    private Boolean blocked;
    private String expireDate;
    private Date addTime;
    private Long cId;
    private String email;
    private String mobile;
    private String firstName;
    private String lastName;
}
