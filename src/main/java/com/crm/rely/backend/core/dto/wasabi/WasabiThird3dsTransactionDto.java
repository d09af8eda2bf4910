/*
 * A 3DS request on a card: merchant, type, a values string, and expiration and transaction times
 * as Long numbers.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiThird3dsTransactionDto implements Serializable {

    private String values;
    private String merchantName;
    private Long expirationTime;
    private String cardNo;
    private String type;
    private Long transactionTime;
}
