/*
 * Mirrors CardAppCommonProblemAddEntity field for field, with a Long id added ahead of them.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppCommonProblemUpdateEntity implements Serializable {

    private Long id;
    private String language;
    private String type;
    private String question;
    private String answer;
}
