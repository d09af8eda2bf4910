/*
 * One occupation choice: its code and description.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiOccupationsDto implements Serializable {

    private String occupationCode;
    private String description;
}
