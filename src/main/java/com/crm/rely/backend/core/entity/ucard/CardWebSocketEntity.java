/*
 * Message shape holding a type, a customId, an order number, three ID image URLs and a list of
 * WasabiTransactionSubmitRfiInfosEntity.
 */
package com.crm.rely.backend.core.entity.ucard;

import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiInfosEntity;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CardWebSocketEntity implements Serializable {

    private String type;
    private Long customId;
    private List<WasabiTransactionSubmitRfiInfosEntity> rfiInfos;
    private String orderNo;
    private String idBackUrl;
    private String idFrontUrl;
    private String idHoldUrl;
    /**
     * Holds another CardWebSocketEntity, so messages can nest; a null value ends the chain.
     */
    private CardWebSocketEntity data;
}
