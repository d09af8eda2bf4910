/*
 * A transfer's state at the provider: order numbers, status, compliance status, fee, and the
 * attached RFIs in rfiInfos, which may be null.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class WasabiTransactionTransferDto implements Serializable {

    private String orderNo;
    private String status;
    private String complianceStatus;
    private List<WasabiRfiInfosDto> rfiInfos;
    private String merchantOrderNo;
    private BigDecimal fee;
}
