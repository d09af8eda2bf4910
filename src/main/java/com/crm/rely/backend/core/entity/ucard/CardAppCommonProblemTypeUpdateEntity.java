/*
 * Same language and type as the type add form, plus a Long id.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppCommonProblemTypeUpdateEntity implements Serializable {

    private String language;
    private String type;
    private Long id;
}
