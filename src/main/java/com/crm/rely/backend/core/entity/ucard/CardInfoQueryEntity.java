/*
 * Holds a single cardNumber string.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardInfoQueryEntity implements Serializable {

    private String cardNumber;
}
