/*
 * JPA entity for card_wallet_address: one row ties a uniqueId to an address on a named blockchain,
 * with an isReset flag and the time added.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_wallet_address")
public class CardWalletAddressTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uniqueId;
    private String blockchain;
    private Boolean isReset;
    private String address;
    private Date addTime;
}
