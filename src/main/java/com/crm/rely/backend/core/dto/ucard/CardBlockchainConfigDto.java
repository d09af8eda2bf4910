/*
 * A chain setting: alias, blockchain name, currency and an integer enableStatus, plus the per-user
 * address described below.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardBlockchainConfigDto implements Serializable {

    private Long id;
    private String alias;
    private String blockchain;
    private String currency;
    private Integer enableStatus;
    /** the user's deposit address on the chain, in the dropdown */
    private String address;
}
