package com.crm.rely.backend.core.dto.ucard;

import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;

import lombok.Data;

import java.io.Serializable;

@Data
public class UcardBaseRequest implements Serializable {

    private Integer notifyType;
    private CardWebSocketEntity data;
}
