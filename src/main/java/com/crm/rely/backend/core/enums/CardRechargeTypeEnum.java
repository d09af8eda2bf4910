package com.crm.rely.backend.core.enums;

/**
 * What a card recharge order is: 1 a recharge, 2 a refund, 3 a remittance refund.
 */
public enum CardRechargeTypeEnum {
    RECHARGE("1"),
    REFUND("2"),
    GLOBAL_REFUND("3");

    private final String code;

    CardRechargeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
