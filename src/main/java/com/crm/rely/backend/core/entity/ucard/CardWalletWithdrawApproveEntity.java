/*
 * Holds a withdrawal decision: the record id, a status, a reason stored as a Long, and the
 * approveUser.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardWalletWithdrawApproveEntity implements Serializable {

    private Long id;
    /** 2 approved, 3 rejected */
    private Integer status;
    private Long reason;
    private Long approveUser;
}
