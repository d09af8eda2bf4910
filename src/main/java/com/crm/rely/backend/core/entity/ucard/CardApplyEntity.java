/*
 * Holds the inputs for one card application: uniqueId, cardTypeId and discountType as Integers,
 * platform, a Long login, and cId.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardApplyEntity implements Serializable {

    private String uniqueId;
    private Integer cardTypeId;
    private Integer discountType;
    private String platform;
    private Long login;
    private Long cId;
}
