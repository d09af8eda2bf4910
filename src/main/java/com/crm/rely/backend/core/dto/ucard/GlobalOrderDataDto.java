/*
 * A requested field on an order, keyed by orderNo and rfiId, with its type, status, the given
 * value or file link, and the allowed choices.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class GlobalOrderDataDto implements Serializable {

    private Long id;
    private String orderNo;
    private String rfiId;
    private String fieldName;
    private String fieldType;
    private String status;
    private String rfiValue;
    private String rfiValueUrl;
    private List<GlobalOrderDataAvailableDto> availableDtos;
}
