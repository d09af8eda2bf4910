/*
 * Maps compliance states to lowercase strings; "pending" is a prefix of "pending_check", so match
 * statuses with equals, not startsWith.
 */
package com.crm.rely.backend.core.enums;

/**
 * The compliance review status of a remittance.
 */
public enum GlobalComplianceStatusEnum {
    PENDING("pending"),
    PENDING_CHECK("pending_check"),
    APPROVED("approved"),
    REJECTED("rejected");

    private final String status;

    GlobalComplianceStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
