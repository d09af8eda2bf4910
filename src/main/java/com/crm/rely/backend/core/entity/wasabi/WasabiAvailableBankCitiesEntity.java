/*
 * Asks for bank cities by payout currency and a parent code id.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiAvailableBankCitiesEntity implements Serializable {

    private String payoutCurrency;
    private String parentCodeId;
}
