/*
 * A question and its answer, grouped by language and type in the same way as
 * CardAppCommonProblemTypeDto.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppCommonProblemDto implements Serializable {

    private Long id;
    private String language;
    private String type;
    private String question;
    private String answer;
}
