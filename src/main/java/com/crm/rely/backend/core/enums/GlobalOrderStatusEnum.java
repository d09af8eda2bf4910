/*
 * Maps remittance order states to lowercase strings; PARTNER_PROCESSING is distinct from
 * PROCESSING, so a check on "processing" alone does not match it.
 */
package com.crm.rely.backend.core.enums;

/**
 * The status of a remittance order.
 */
public enum GlobalOrderStatusEnum {
    PROCESSING("processing"),
    PARTNER_PROCESSING("partner_processing"),
    SUCCESS("success"),
    FAIL("fail"),
    CANCEL("cancel");

    private final String status;

    GlobalOrderStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
