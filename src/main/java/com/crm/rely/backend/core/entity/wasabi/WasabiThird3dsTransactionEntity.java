/*
 * Pages through a card's 3DS transactions of a given type for a cId, using Long pageNum and
 * pageSize.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiThird3dsTransactionEntity implements Serializable {

    private Long cId;
    private String cardNo;
    private Long pageNum;
    private Long pageSize;
    private String type;
}
