/*
 * Policy content text stored per type, with its id.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppPrivacyPolicyDto implements Serializable {

    private Long id;
    private String type;
    private String content;
}
