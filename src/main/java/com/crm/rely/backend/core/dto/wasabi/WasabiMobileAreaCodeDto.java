/*
 * A mobile area code with its matching code string.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiMobileAreaCodeDto implements Serializable {

    private String areaCode;
    private String code;
}
