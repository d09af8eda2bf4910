/*
 * A recharge estimate: amount, fee and receivedAmount as BigDecimal, in one currency.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardRechargeEstimateDto implements Serializable {

    private BigDecimal amount;
    private BigDecimal fee;
    private BigDecimal receivedAmount;
    private String currency;
}
