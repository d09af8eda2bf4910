/*
 * JPA entity for ucard_wallet: one balance per row, tied to its owner by cId, uniqueId and
 * customId, with the time it was created.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "ucard_wallet")
public class UcardWalletTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long cId;
    private String uniqueId;
    /**
     * Held as BigDecimal so amounts add and subtract without binary rounding.
     */
    private BigDecimal balance;
    private Long customId;
    private Date addTime;
}
