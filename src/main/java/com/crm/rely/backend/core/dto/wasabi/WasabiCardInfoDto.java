/*
 * A card's status and number, a nullable blocked flag and a remark.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiCardInfoDto implements Serializable {

    private String status;
    private String cardNo;
    private Boolean blocked;
    private String remark;
}
