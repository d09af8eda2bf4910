/*
 * Queries a card's authorization transactions between Long startTime and endTime, page by page
 * with pageNum and pageSize.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiAuthTransactionEntity implements Serializable {

    private Long startTime;
    private Long endTime;
    private String cardNo;
    private Long pageNum;
    private Long pageSize;
}
