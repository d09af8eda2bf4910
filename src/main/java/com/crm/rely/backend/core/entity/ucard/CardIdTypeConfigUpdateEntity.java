/*
 * Same code and idType as the add form, plus a Long id.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardIdTypeConfigUpdateEntity implements Serializable {

    private Long id;
    private String code;
    private String idType;
}
