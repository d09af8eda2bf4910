/*
 * The same transaction fields as CardTransacOrderDto, minus id, addTime and modifyTime.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardTransacOrderNotifyDto implements Serializable {

    private String cardNo;
    private String tradeNo;
    private String originTradeNo;
    private String merchantOrderNo;
    private BigDecimal amount;
    private String currency;
    private BigDecimal fee;
    private String status;
}
