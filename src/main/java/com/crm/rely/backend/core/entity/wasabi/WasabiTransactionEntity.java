/*
 * Pages transactions of a type, filtered by merchant order number, with Long pageNum and pageSize.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiTransactionEntity implements Serializable {

    private String type;
    private String merchantOrderNo;
    private Long pageNum;
    private Long pageSize;
}
