/*
 * Holds a KYC decision: a record id, an Integer status, the cId and an approval description.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardKycApproveEntity implements Serializable {

    private Long id;
    private Integer status;
    private Long cId;
    private String approveDesc;
}
