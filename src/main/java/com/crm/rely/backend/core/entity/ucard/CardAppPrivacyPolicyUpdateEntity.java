/*
 * Same type and content as the add form, plus a Long id.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppPrivacyPolicyUpdateEntity implements Serializable {

    private Long id;
    private String type;
    private String content;
}
