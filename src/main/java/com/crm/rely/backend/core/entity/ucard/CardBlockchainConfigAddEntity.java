/*
 * Holds a blockchain name with its alias, its currency and an Integer enableStatus.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardBlockchainConfigAddEntity implements Serializable {

    private String blockchain;
    private String alias;
    private String currency;
    private Integer enableStatus;
}
