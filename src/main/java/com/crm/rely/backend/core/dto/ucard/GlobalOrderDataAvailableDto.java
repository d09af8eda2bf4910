/*
 * One allowed value of an order data field: an id and its display text.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalOrderDataAvailableDto implements Serializable {

    private String valueId;
    private String value;
}
