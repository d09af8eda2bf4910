/*
 * A state's code and name under its country's standard code.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiStatesDto implements Serializable {

    private String countryStandardCode;
    private String code;
    private String name;
}
