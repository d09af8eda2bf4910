/*
 * A card number with its logistics status.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiWorkSubmitAndListDto implements Serializable {
    private String cardNo;
    private String logisticsStatus;
}
