/*
 * Holds a code and an idType string.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardIdTypeConfigAddEntity implements Serializable {

    private String code;
    private String idType;
}
