/*
 * A payment record tied to an order: orderNo is numeric while originOrderNo is text, with the
 * user's uniqueId, amount, status and timestamps.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class GlobalPaymentOrderDto implements Serializable {

    private Long id;
    private Long orderNo;
    private String originOrderNo;
    private String uniqueId;
    private BigDecimal amount;
    private String status;
    private Date addTime;
    private Date modifyTime;
}
