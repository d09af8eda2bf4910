/*
 * Customer profile fields sent to the client, nested in InfoDto as customInfo;
 * excludeShowLoginTypes and addressLines are lists of strings.
 */
package com.crm.rely.backend.core.dto.custom;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in customer as answered to the client.
 */
@Data
public class CustomInfoDto implements Serializable {

    private Long id;
    /**
     * Lombok names the accessors getCId and setCId.
     */
    private Long cId;
    private String email;
    private String country;
    private String uniqueId;
    private Integer valid;
    private String firstName;
    private String middle;
    private String lastName;
    private String lang;
    private Integer ibInvalid;
    private List<String> excludeShowLoginTypes;
    private List<String> addressLines;
}
