/*
 * Common envelope for handler answers. The static factories fix the code and the message key, and
 * ResultMessageAdvice later swaps the key for localized text.
 */
package com.crm.rely.backend.core.dto.base;

import lombok.Data;

import java.io.Serializable;

/**
 * The answer of every handler: a code (200 on success), a message key and the data.
 */
@Data
public class BaseResultDto<T> implements Serializable {

    public static final int SUCCESS = 200;
    /**
     * Set in the body's code field; this class sets no HTTP status.
     */
    public static final int ERROR = 500;

    private Integer code;
    /**
     * A null msg is left null on the way out; any other value is looked up as a key.
     */
    private String msg;
    private T data;

    public BaseResultDto() {
    }

    public BaseResultDto(Integer code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> BaseResultDto<T> success() {
        return new BaseResultDto<>(SUCCESS, "success", null);
    }

    /**
     * A String argument lands here, not in success(T data), because Java prefers the more specific
     * String overload. So success("abc") sets msg to "abc" and data to null; use success(msg,
     * data) to send a String as data.
     */
    public static <T> BaseResultDto<T> success(String msg) {
        return new BaseResultDto<>(SUCCESS, msg, null);
    }

    public static <T> BaseResultDto<T> success(T data) {
        return new BaseResultDto<>(SUCCESS, "success", data);
    }

    public static <T> BaseResultDto<T> success(String msg, T data) {
        return new BaseResultDto<>(SUCCESS, msg, data);
    }

    public static <T> BaseResultDto<T> error() {
        return new BaseResultDto<>(ERROR, "error", null);
    }

    public static <T> BaseResultDto<T> error(String msg) {
        return new BaseResultDto<>(ERROR, msg, null);
    }

    public static <T> BaseResultDto<T> result(Integer code) {
        return new BaseResultDto<>(code, null, null);
    }

    public static <T> BaseResultDto<T> result(Integer code, String msg) {
        return new BaseResultDto<>(code, msg, null);
    }

    public static <T> BaseResultDto<T> result(Integer code, String msg, T data) {
        return new BaseResultDto<>(code, msg, data);
    }
}
