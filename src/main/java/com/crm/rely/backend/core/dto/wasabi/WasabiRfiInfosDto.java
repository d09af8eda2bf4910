/*
 * One RFI on an order: its id, status and the field it asks for.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiRfiInfosDto implements Serializable {

    private String orderNo;
    private String rfiId;
    private WasabiRfiFieldInfoDto rfiFieldInfo;
    private String status;
}
