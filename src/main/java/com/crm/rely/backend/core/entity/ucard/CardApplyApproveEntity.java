/*
 * Carries an approval decision: a record id, a card number, an Integer approveStatus with its
 * description, and the cId.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardApplyApproveEntity implements Serializable {

    private Long id;
    private String cardNumber;
    private Integer approveStatus;
    private String approveDesc;
    private Long cId;
}
