/*
 * Configures the blockchains on offer, each with an alias, a chain name, an integer enable flag
 * and a currency.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_blockchain_config")
public class CardBlockchainConfigTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String alias;
    private String blockchain;
    /**
     * enableStatus has no initial value here, so a new row stores null unless it is set, whereas
     * CardPermissionTable starts at 0.
     */
    private Integer enableStatus;
    /** the token sent on this chain, e.g. USDT */
    private String currency;
}
