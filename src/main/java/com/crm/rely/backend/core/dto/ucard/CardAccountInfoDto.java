/*
 * A card's type and number, with its balance as BigDecimal.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardAccountInfoDto implements Serializable {

    private String type;
    private String cardNumber;
    private BigDecimal balance;
}
