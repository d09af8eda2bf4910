/*
 * A balance add request: amount, serial, callbackMq and the login it targets.
 */
package com.crm.rely.backend.core.entity.finance.balance;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class FinanceBalanceAddEntity implements Serializable {

    private BigDecimal amount;
    private String serial;
    private String callbackMq;
    private Long login;
}
