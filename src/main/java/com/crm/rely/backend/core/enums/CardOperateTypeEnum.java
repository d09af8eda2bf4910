/*
 * Gives Integer codes to operation log types; the codes are sparse, 4 and then 21 to 25, so
 * ordinal() never equals a code and cannot replace getCode.
 */
package com.crm.rely.backend.core.enums;

/**
 * Operation log types named in code; the other types are written as numbers where they occur.
 */
public enum CardOperateTypeEnum {
    KYC_MANUAL_REVIEW(4),
    GET_FACE_AUTH_LINK(21),
    GLOBAL_CREATE_ORDER(22),
    GLOBAL_ORDER_CANCEL(23),
    GLOBAL_ORDER_APPROVAL(24),
    GLOBAL_SUBMIT_DATA(25);

    private final Integer code;

    CardOperateTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
