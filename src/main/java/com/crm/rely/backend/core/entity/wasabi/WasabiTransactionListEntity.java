/*
 * Holds only the Long pageNum and pageSize of a transaction list.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiTransactionListEntity implements Serializable {

    private Long pageNum;
    private Long pageSize;
}
