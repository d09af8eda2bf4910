/*
 * Holds only WAIT_PROCESS, whose code "wait_process" is the lowercase of its constant name.
 */
package com.crm.rely.backend.core.enums;

/**
 * The status of a card transaction order.
 */
public enum CardTransacStatusEnum {
    WAIT_PROCESS("wait_process");

    private final String code;

    CardTransacStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
