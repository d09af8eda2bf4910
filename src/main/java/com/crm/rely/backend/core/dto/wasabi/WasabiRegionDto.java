/*
 * A region with its own code, a standard code and a name.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiRegionDto implements Serializable {

    private String code;
    private String standardCode;
    private String name;
}
