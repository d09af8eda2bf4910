/*
 * One language and type pair, the grouping that CardAppCommonProblemDto uses.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppCommonProblemTypeDto implements Serializable {

    private Long id;
    private String language;
    private String type;
}
