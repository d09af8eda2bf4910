/*
 * Status and order number of a PIN change.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiUpdatePinDto implements Serializable {

    private String status;
    private String orderNo;
}
