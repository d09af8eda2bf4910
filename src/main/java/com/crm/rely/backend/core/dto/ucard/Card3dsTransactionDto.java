/*
 * A card record with cardNumber, value and uniqueId; transactionTime and expirationTime are kept
 * as strings, but addTime is a Date.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class Card3dsTransactionDto implements Serializable {

    private Long id;
    private String uniqueId;
    private String cardNumber;
    private String value;
    private String transactionTime;
    private String expirationTime;
    private Date addTime;
}
