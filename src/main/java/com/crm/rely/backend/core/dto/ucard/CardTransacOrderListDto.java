/*
 * Wraps a list of CardTransacOrderDto, with no count field.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CardTransacOrderListDto implements Serializable {

    private List<CardTransacOrderDto> records;
}
