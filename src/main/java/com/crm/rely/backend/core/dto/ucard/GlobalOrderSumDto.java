/*
 * Totals of deduction amount, deduction fee and fee across orders.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalOrderSumDto implements Serializable {

    private BigDecimal deductionAmount;
    private BigDecimal deductionFee;
    private BigDecimal fee;

    /**
     * A summary with nothing counted yet.
     */
    public static GlobalOrderSumDto getInstance() {
        // All three totals start null, not zero, so a caller summing into them must first set a
        // value.
        return new GlobalOrderSumDto();
    }
}
