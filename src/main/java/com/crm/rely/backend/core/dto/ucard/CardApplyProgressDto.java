/*
 * Application progress as a status string, with the card's cardNo and cardNumber.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardApplyProgressDto implements Serializable {

    private String status;
    private String cardNo;
    private String cardNumber;
}
