package com.crm.rely.backend.core.enums;

/**
 * The status of the card withdrawal that pays a remittance, and the deduction code it gives.
 */
public enum GlobalOrderDeductionTypeEnum {
    PROCESSING("processing", "0"),
    SUCCESS("success", "1"),
    FAIL("fail", "2");

    private final String status;
    private final String code;

    GlobalOrderDeductionTypeEnum(String status, String code) {
        this.status = status;
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    /**
     * The deduction code of a withdrawal status; null for an unknown status.
     */
    public static String matchCode(String status) {
        for (GlobalOrderDeductionTypeEnum value : values()) {
            if (value.status.equals(status)) {
                return value.code;
            }
        }
        return null;
    }
}
