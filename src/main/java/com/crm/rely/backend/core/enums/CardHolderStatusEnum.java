/*
 * Maps cardholder review results to status strings; getStatus gives, for example, "pass_audit" for
 * PASS_AUDIT.
 */
package com.crm.rely.backend.core.enums;

/**
 * The review status of a cardholder at the issuer.
 */
public enum CardHolderStatusEnum {
    PASS_AUDIT("pass_audit"),
    REJECT("reject");

    private final String status;

    CardHolderStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
