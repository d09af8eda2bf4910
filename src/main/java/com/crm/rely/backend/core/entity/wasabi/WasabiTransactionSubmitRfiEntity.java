/*
 * Submits the rfiInfos list of WasabiTransactionSubmitRfiInfosEntity items for one orderNo, along
 * with the cId.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class WasabiTransactionSubmitRfiEntity implements Serializable {

    private String orderNo;
    private List<WasabiTransactionSubmitRfiInfosEntity> rfiInfos;
    private Long cId;
}
