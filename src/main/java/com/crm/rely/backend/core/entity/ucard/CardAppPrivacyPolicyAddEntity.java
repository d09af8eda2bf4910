/*
 * Holds a privacy policy type string and its content text.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppPrivacyPolicyAddEntity implements Serializable {

    private String type;
    private String content;
}
