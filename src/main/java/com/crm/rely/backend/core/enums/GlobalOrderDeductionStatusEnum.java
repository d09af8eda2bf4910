/*
 * Codes are Strings with gaps; "2" here equals the code of GlobalOrderDeductionTypeEnum.SUCCESS,
 * so the code matchCode gives for a successful withdrawal reads as DEDUCTION_SUCCESS.
 */
package com.crm.rely.backend.core.enums;

/**
 * Where the money of a remittance order stands (the codes the services also write as literals):
 * 2 taken, 4 being given back, 5 given back, 6 not given back.
 */
public enum GlobalOrderDeductionStatusEnum {
    DEDUCTION_SUCCESS("2"),
    REFUND_PROCESSING("4"),
    REFUND_SUCCESS("5"),
    REFUND_FAIL("6");

    private final String status;

    GlobalOrderDeductionStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
