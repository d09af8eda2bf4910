/*
 * Identifies the card and merchant order number of a cancellation.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiCancelEntity implements Serializable {

    private String merchantOrderNo;
    private String cardNo;
}
