/*
 * Holds a card number and a BigDecimal amount.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardRechargeEstimateEntity implements Serializable {

    private String cardNo;
    private BigDecimal amount;
}
