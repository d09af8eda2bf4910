/*
 * A card number with an integer status, by id.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardNumberDto implements Serializable {

    private Long id;
    private String cardNumber;
    private Integer status;
}
