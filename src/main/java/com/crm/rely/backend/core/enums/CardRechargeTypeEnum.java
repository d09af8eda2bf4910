/*
 * Holds each recharge type's code as a String, so compare with "1" to "3" as text, not as numbers.
 */
package com.crm.rely.backend.core.enums;

/**
 * What a card recharge order is: 1 the card's own recharge, 2 a remittance refund, 3 a recharge
 * from the wallet.
 */
public enum CardRechargeTypeEnum {
    RECHARGE("1"),
    GLOBAL_REFUND("2"),
    WALLET_RECHARGE("3");

    private final String code;

    CardRechargeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
