/*
 * Holds a withdrawal request: the cId, a blockchain name, a destination address, a BigDecimal
 * amount and an emailCode.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardWalletWithdrawApplyEntity implements Serializable {

    private Long cId;
    private String blockchain;
    private String address;
    private BigDecimal amount;
    private String emailCode;
}
