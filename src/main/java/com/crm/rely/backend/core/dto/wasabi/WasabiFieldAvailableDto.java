/*
 * One allowed value of a field, as an id and display text.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiFieldAvailableDto implements Serializable {

    private String valueId;
    private String value;
}
