/*
 * A city's code and name, without the country WasabiCityDto carries.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiCityV2Dto implements Serializable {

    private String code;
    private String name;
}
