/*
 * A KYC status notice for a user's uniqueId and card type, with a numeric status and its
 * description.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class KycNotifyDto implements Serializable {

    private String uniqueId;
    private Integer cardTypeId;
    private Integer status;
    private String statusDesc;
}
