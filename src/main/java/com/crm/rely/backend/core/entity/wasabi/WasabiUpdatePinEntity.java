/*
 * Carries a new PIN as a String, with the card number, merchant order number and cId.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiUpdatePinEntity implements Serializable {

    private String cardNo;
    private String merchantOrderNo;
    private Long cId;
    private String pin;
}
