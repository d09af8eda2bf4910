/*
 * Status and order number of a card freeze or unfreeze.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiFreezeAndUnfreezeV2Dto implements Serializable {

    private String status;
    private String orderNo;
}
