/*
 * Holds a cId and an Integer cardTypeId.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardTypeEntity implements Serializable {

    private Long cId;
    private Integer cardTypeId;
}
