/*
 * The merchant behind a card transaction: name, mcc, country and city.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiMerchantDataDto implements Serializable {

    private String merchantName;
    private String mcc;
    private String country;
    private String city;
}
