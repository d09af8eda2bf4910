/*
 * Holds an email, the emailCode entered for it and a cardNumber.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardQueryCvvVerifyEmailCodeEntity implements Serializable {

    private String email;
    private String emailCode;
    private String cardNumber;
}
