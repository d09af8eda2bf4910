/*
 * Maps a code to an idType string, with its id.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardIdTypeConfigDto implements Serializable {

    private Long id;
    private String code;
    private String idType;
}
