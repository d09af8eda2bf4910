/*
 * Holds a fee quote's rate, fixed part and deducted fee; each BigDecimal starts null.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalCalculateFeeDto implements Serializable {

    private BigDecimal feeRate;
    private BigDecimal fixedFee;
    private BigDecimal deductionFee;
}
