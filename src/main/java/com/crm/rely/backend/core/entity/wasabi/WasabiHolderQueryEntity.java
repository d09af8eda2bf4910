/*
 * Pages through cardholders with Integer pageNum and pageSize, filtered by merchant order number
 * and holderId.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiHolderQueryEntity implements Serializable {

    private Integer pageNum;
    private Integer pageSize;
    private String merchantOrderNo;
    private String holderId;
}
