/*
 * JPA entity for ucard_wallet_deposit, one row per received deposit. It keeps the address and
 * blockchain, the received amount and currency beside a separate amount, the transaction id, and
 * the owner as uniqueId and cId.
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
@Table(name = "ucard_wallet_deposit")
public class UcardWalletDepositTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uniqueId;
    private String address;
    /**
     * Stored separately from amount, so the received figure and the credited figure can differ.
     */
    private BigDecimal receivedAmount;
    private String receivedCurrency;
    private BigDecimal amount;
    private Date addTime;
    /**
     * Lombok names the accessors getCId and setCId for this field.
     */
    private Long cId;
    private String blockchain;
    private String transactionId;
}
