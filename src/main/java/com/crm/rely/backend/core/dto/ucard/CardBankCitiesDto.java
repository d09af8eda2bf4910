/*
 * A bank-city key and value under a payout currency, with a parentCodeId.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardBankCitiesDto implements Serializable {

    private String payoutCurrency;
    private String parentCodeId;
    private String bankCitiesKey;
    private String bankCitiesValue;
}
