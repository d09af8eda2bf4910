/*
 * Holds the paying side: payer name, country and ID number, all Strings.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalPayerEntity implements Serializable {

    private String payerName;
    private String payerCountry;
    private String payerIdNumber;
}
