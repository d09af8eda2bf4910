/*
 * Holds the four text fields of a common-problem entry: language, type, question and answer, all
 * Strings.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppCommonProblemAddEntity implements Serializable {

    private String language;
    private String type;
    private String question;
    private String answer;
}
