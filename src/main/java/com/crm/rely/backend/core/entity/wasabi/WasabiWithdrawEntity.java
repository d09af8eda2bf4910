/*
 * Withdraws a BigDecimal amount against a record id for a cId.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiWithdrawEntity implements Serializable {

    private BigDecimal amount;
    private Long id;
    private Long cId;
}
