/*
 * A card deposit result linking merchant and provider order numbers to the card, with status,
 * time, amount and received amount.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiDepositDto implements Serializable {

    private String status;
    private Long transactionTime;
    private String merchantOrderNo;
    private String orderNo;
    private String cardNo;
    private BigDecimal amount;
    private BigDecimal receivedAmount;
}
