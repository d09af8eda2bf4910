/*
 * Holds the payoutCurrency, transferTypeId and payoutMethodId triple, all Strings.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardCurrenciesFieldListEntity implements Serializable {

    private String payoutCurrency;
    private String transferTypeId;
    private String payoutMethodId;
}
