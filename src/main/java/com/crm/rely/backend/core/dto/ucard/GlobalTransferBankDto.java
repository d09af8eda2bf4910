/*
 * One bank usable for transfers: its code and name, country and currency.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalTransferBankDto implements Serializable {

    private String bankCode;
    private String bankName;
    private String country;
    private String currency;
}
