/*
 * Carries a cardholder application: card type, merchant order number, cardHolderModel, the front,
 * back and hold ID image ids, holderId, name, email, area code and mobile, country and ID type,
 * and a mailing address split into country, town, post code and address.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiUserEntity implements Serializable {

    private Long cardTypeId;
    private String merchantOrderNo;
    private String cardHolderModel;
    private String idFrontId;
    private String idBackId;
    private String idHoldId;
    private String holderId;
    private String firstName;
    private String lastName;
    private String email;
    private String areaCode;
    private String mobile;
    private String country;
    private String idType;
    private String mailingCountry;
    private String mailingTown;
    private String mailingPostCode;
    private String mailingAddress;
}
