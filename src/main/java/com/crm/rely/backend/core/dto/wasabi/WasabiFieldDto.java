/*
 * A field to fill in, holding its choices in two forms: as a list in availableDtos and as the
 * string selectValues.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class WasabiFieldDto implements Serializable {

    private Long id;
    private List<WasabiFieldAvailableDto> availableDtos;
    private String selectValues;
    private String fieldName;
    private String fieldType;
}
