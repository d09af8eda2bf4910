/*
 * A generic reply wrapper; unlike its neighbours it is not Serializable, and success may be null.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

/**
 * The answer of the second card provider: success flag, code, message and data.
 */
@Data
public class UcardBaseResponse<T> {
    private Boolean success;
    private String code;
    private String message;
    private T data;
}
