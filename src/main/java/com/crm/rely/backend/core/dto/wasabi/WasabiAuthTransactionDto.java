/*
 * One card authorization: trade number, card, status, amount, fee and currency, the merchant in
 * merchantData, and originTradeNo linking it to another trade.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiAuthTransactionDto implements Serializable {

    private String tradeNo;
    private WasabiMerchantDataDto merchantData;
    private String cardNo;
    private String status;
    private BigDecimal amount;
    private String currency;
    private BigDecimal fee;
    private String originTradeNo;
    private Long transactionTime;
}
