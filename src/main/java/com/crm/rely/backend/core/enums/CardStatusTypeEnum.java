/*
 * Maps card states to lowercase strings such as "unactivate" for UN_ACTIVATE; valueOf cannot parse
 * these codes, since each differs from its constant name.
 */
package com.crm.rely.backend.core.enums;

/**
 * The status of an issued card and of its application, as the issuer reports it.
 */
public enum CardStatusTypeEnum {
    PROCESSING("processing"),
    SUCCESS("success"),
    FAIL("fail"),
    UN_ACTIVATE("unactivate"),
    CANCEL("cancel");

    private final String code;

    CardStatusTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
