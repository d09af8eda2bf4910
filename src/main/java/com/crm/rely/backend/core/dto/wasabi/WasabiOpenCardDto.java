/*
 * Result of opening a card: provider and merchant order numbers, card number and status.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiOpenCardDto implements Serializable {

    private String orderNo;
    private String merchantOrderNo;
    private String cardNo;
    private String status;
}
