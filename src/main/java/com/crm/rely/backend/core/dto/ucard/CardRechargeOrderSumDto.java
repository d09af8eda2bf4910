/*
 * Amount and fee totals of recharge orders.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardRechargeOrderSumDto implements Serializable {

    private BigDecimal amount;
    private BigDecimal fee;

    /**
     * A summary with nothing counted yet.
     */
    public static CardRechargeOrderSumDto getInstance() {
        // Both totals start as null rather than BigDecimal.ZERO, so callers must set them before
        // adding to them.
        return new CardRechargeOrderSumDto();
    }
}
