/*
 * Same fields as WasabiWalletDepositDto plus transactionTime as a Long; being a separate class,
 * the @Data equals never matches the two.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiWalletDepositTransactionDto implements Serializable {

    private String orderNo;
    private String merchantOrderNo;
    private String currency;
    private BigDecimal amount;
    private String status;
    private Long transactionTime;
}
