/*
 * One card transaction: trade numbers including originTradeNo, a merchant order number, amount and
 * fee as BigDecimal in a currency, a string status and Date times.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class CardTransacOrderDto implements Serializable {

    private Long id;
    private String cardNo;
    private String tradeNo;
    private String originTradeNo;
    private String merchantOrderNo;
    private BigDecimal amount;
    private String currency;
    private BigDecimal fee;
    private String status;
    private Date addTime;
    private Date modifyTime;
}
