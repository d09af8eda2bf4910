package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalOrderSumDto implements Serializable {

    /**
     * A summary with nothing counted yet.
     */
    public static GlobalOrderSumDto getInstance() {
        return new GlobalOrderSumDto();
    }
}
