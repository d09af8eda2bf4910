/*
 * A physical card update: card number, status, merchant order number, and both a remark and a
 * description.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiPhysicalCardNotifyDto implements Serializable {

    private String cardNo;
    private String status;
    private String merchantOrderNo;
    private String remark;
    private String description;
}
