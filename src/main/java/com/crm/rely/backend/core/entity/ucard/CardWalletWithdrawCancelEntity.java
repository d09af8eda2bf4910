/*
 * Holds a cId and a record id, both Longs.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardWalletWithdrawCancelEntity implements Serializable {

    private Long cId;
    private Long id;
}
