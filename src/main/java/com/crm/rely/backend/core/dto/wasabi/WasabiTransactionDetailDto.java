/*
 * A transaction lookup: provider and merchant order numbers, status and compliance status.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiTransactionDetailDto implements Serializable {

    private String orderNo;
    private String merchantOrderNo;
    private String status;
    private String complianceStatus;
}
