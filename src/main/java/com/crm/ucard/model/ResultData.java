/*
 * Generic response envelope; Lombok generates its accessors, equals, hashCode and toString.
 */
package com.crm.ucard.model;

import lombok.Data;

/**
 * The answer of the card issuer API: success flag, code, message and data.
 */
@Data
public class ResultData<T> {
    private boolean success;
    private Integer code;
    private String msg;
    private T data;
}
