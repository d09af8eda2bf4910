package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardRechargeOrderSumDto implements Serializable {

    /**
     * A summary with nothing counted yet.
     */
    public static CardRechargeOrderSumDto getInstance() {
        return new CardRechargeOrderSumDto();
    }
}
