/*
 * A payout currency and country choice, with its transfer type and payout method each flattened to
 * an id plus a display value.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalCurrenciesDropdownListDto implements Serializable {

    private Long id;
    private String payoutCurrency;
    private String country;
    private String transferTypeId;
    private String transferTypeValue;
    private String payoutMethodId;
    private String payoutMethodValue;
}
