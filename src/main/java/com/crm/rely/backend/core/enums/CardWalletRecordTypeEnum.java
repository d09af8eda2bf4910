/*
 * Maps wallet record kinds to Integer codes with gaps, having no 5 or 6; getCode is boxed, so
 * compare with equals, and ordinal() is unrelated to the code.
 */
package com.crm.rely.backend.core.enums;

/**
 * The kinds of wallet record: 3 an amount taken for a card, 4 an amount given back, 7 a
 * remittance deduction, 8 a remittance refund, 9 a crypto deposit, 10 a crypto withdrawal.
 */
public enum CardWalletRecordTypeEnum {
    DEDUCTION(3),
    REFUND(4),
    GLOBAL_DEDUCTION(7),
    GLOBAL_REFUND(8),
    WALLET_DEPOSIT(9),
    WALLET_WITHDRAW(10);

    private final Integer code;

    CardWalletRecordTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
