/*
 * Carries a card number, merchant order number, BigDecimal amount and cId for a card balance
 * operation.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiBalanceEntity implements Serializable {

    private String cardNo;
    private String merchantOrderNo;
    private BigDecimal amount;
    private Long cId;
}
