/*
 * A card's full number, expiry date, CVV and an activation link, all as strings.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiCardSensitiveDto implements Serializable {

    private String cvv;
    private String expireDate;
    private String cardNumber;
    private String activateUrl;
}
