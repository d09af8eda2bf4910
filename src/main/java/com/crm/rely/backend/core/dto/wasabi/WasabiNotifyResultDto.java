/*
 * success is a primitive boolean, so Lombok names its getter isSuccess; with @AllArgsConstructor
 * there is no no-argument constructor.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;

/**
 * The answer to an issuer notification: whether it was taken.
 */
@Data
@AllArgsConstructor
public class WasabiNotifyResultDto implements Serializable {

    private boolean success;
    private String msg;

    public static WasabiNotifyResultDto success() {
        return new WasabiNotifyResultDto(true, "success");
    }

    /**
     * Both factories fix msg to a set word; any other message needs the two-argument constructor.
     */
    public static WasabiNotifyResultDto error() {
        return new WasabiNotifyResultDto(false, "error");
    }
}
