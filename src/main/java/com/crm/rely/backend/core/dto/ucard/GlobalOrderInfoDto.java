/*
 * A short order view with status and amount; orderNo is a Long here, unlike the String in
 * GlobalOrderDto.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalOrderInfoDto implements Serializable {

    private Long orderNo;
    private String status;
    private BigDecimal amount;
}
