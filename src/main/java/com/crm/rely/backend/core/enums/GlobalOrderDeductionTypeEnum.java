/*
 * Pairs each withdrawal status string with its deduction code, and matchCode translates the first
 * into the second.
 */
package com.crm.rely.backend.core.enums;

/**
 * The status of the card withdrawal that pays a remittance, and the deduction code it gives:
 * 1 being taken, 2 taken, 3 not taken.
 */
public enum GlobalOrderDeductionTypeEnum {
    PROCESSING("processing", "1"),
    SUCCESS("success", "2"),
    FAIL("fail", "3");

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
        // Scans constants in order and calls equals on the constant's non-null status, so a null
        // argument matches nothing and returns null; matching is case-sensitive, e.g. "success"
        // gives "2" but "SUCCESS" gives null.
        for (GlobalOrderDeductionTypeEnum value : values()) {
            if (value.status.equals(status)) {
                return value.code;
            }
        }
        return null;
    }
}
