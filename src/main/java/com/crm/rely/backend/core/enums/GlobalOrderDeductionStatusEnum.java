package com.crm.rely.backend.core.enums;

/**
 * Where the money of a remittance order stands: taken, being given back, given back, or not.
 */
public enum GlobalOrderDeductionStatusEnum {
    DEDUCTION_SUCCESS("1"),
    REFUND_PROCESSING("2"),
    REFUND_SUCCESS("3"),
    REFUND_FAIL("4");

    private final String status;

    GlobalOrderDeductionStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
