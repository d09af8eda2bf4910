/*
 * Maps review states to Integer codes; getCode returns a boxed Integer, so compare codes with
 * equals rather than ==.
 */
package com.crm.rely.backend.core.enums;

/**
 * The back-office review status of an order: 1 waiting, 2 approved, 3 rejected.
 */
public enum CardApproveStatusEnum {
    WAITING(1),
    APPROVED(2),
    REJECTED(3);

    private final Integer code;

    CardApproveStatusEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
