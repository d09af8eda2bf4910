/*
 * Carries the profile of a card merchant user: customId and cId, contact details, name, country
 * and ID type, town, post code, address and addressCn, area code, the three ID image URLs, the
 * operating user and the request IP address.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardMerchantUserEntity implements Serializable {

    private Long customId;
    private String email;
    private String mobile;
    private String lastName;
    private String firstName;
    private String country;
    private String idType;
    private String town;
    private String postCode;
    private String address;
    private String addressCn;
    private String areaCode;
    private String idFrontUrl;
    private String idBackUrl;
    private String idHoldUrl;
    private Long operateUser;
    private String uniqueId;
    private String ipAddress;
    private Long cId;
}
