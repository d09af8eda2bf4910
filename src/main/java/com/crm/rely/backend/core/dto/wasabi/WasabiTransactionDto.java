/*
 * A card transaction report: status, time, type and subtype, card, merchant order number, remark,
 * and the issuer's amount, fee and currency. ISSUER_AMOUNTS names those last three fields as
 * strings, so renaming amount, fee or currency silently stops them being left out.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiTransactionDto implements Serializable {

    /**
     * The issuer's amount, fee and currency: left out when a transaction is copied onto the
     * program's own application, recharge or withdraw row, which keeps the ones it charged.
     */
    public static final String[] ISSUER_AMOUNTS = {"amount", "fee", "currency"};

    private String status;
    private Long transactionTime;
    private String type;
    private String merchantOrderNo;
    private String cardNo;
    private String subType;
    private String remark;
    private BigDecimal amount;
    private BigDecimal fee;
    private String currency;
}
