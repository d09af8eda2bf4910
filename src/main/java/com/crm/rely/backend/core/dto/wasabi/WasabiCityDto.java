/*
 * A city's code and name with its country.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiCityDto implements Serializable {

    private String code;
    private String name;
    private String country;
}
