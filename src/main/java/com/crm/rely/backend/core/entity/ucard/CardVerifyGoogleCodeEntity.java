/*
 * Holds a Long id with three Strings: verified, secretKey and gaCode.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardVerifyGoogleCodeEntity implements Serializable {

    private Long id;
    private String verified;
    private String secretKey;
    private String gaCode;
}
