/*
 * Same blockchain, alias, currency and enableStatus as the add form, plus a Long id.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardBlockchainConfigUpdateEntity implements Serializable {

    private Long id;
    private String blockchain;
    private String alias;
    private String currency;
    private Integer enableStatus;
}
