/*
 * A country row: code, standardCode, enName, pcode and areaCode under an id.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardCountryDto implements Serializable {

    private Long id;
    private String code;
    private String standardCode;
    private String enName;
    private String pcode;
    private String areaCode;
}
