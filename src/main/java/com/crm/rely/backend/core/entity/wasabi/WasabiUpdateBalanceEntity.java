/*
 * Changes a cId's balance by a BigDecimal amount, tagged with an Integer type for the kind of
 * change.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiUpdateBalanceEntity implements Serializable {

    private Integer type;
    private Long cId;
    private BigDecimal amount;
}
