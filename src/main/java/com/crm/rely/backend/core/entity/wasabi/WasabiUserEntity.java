package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiUserEntity implements Serializable {

    private Long cardTypeId;
    private String merchantOrderNo;
    private String cardHolderModel;
    private String idFrontId;
    private String idBackId;
    private String idHoldId;
    private String holderId;
}
