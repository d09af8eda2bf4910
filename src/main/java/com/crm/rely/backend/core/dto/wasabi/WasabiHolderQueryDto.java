/*
 * A card holder lookup result: status, holder id, description and merchant order number.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiHolderQueryDto implements Serializable {

    private String status;
    private String holderId;
    private String description;
    private String merchantOrderNo;
}
