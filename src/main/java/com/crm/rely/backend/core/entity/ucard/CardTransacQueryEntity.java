/*
 * Holds a cardNo, a uniqueId, and its own Long page and pageSize.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardTransacQueryEntity implements Serializable {

    private String cardNo;
    /**
     * Both dates are Strings, so this class applies no format or ordering check to them.
     */
    private String beginDate;
    private String endDate;
    private String uniqueId;
    private Long page;
    private Long pageSize;
}
