/*
 * Wraps a CardWebSocketEntity payload with the customId of the customer it is pushed to.
 */
package com.crm.rely.backend.core.entity.websocket;

import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;

import lombok.Data;

import java.io.Serializable;

@Data
public class WebsocketPushMessageByCustomIdEntity implements Serializable {

    private CardWebSocketEntity data;
    private Long customId;
}
