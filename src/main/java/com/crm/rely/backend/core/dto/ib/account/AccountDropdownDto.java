/*
 * Same four fields as AccountInfoDto: account login, platform, currency and a BigDecimal balance.
 */
package com.crm.rely.backend.core.dto.ib.account;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class AccountDropdownDto implements Serializable {

    private Long login;
    private String platform;
    private String currency;
    private BigDecimal balance;
}
