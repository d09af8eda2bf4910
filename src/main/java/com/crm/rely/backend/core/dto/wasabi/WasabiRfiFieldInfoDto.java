/*
 * The field an RFI asks for: name, type and allowed id-value choices, the same shape as
 * WasabiFieldParamsDto.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class WasabiRfiFieldInfoDto implements Serializable {

    private List<WasabiMethodDto> selectValues;
    private String fieldName;
    private String fieldType;
}
