/*
 * Persists card3ds_transaction rows that pair a uniqueId and cardNumber with a text payload and
 * timing fields.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card3ds_transaction")
public class Card3dsTransactionTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(columnDefinition = "text")
    private String value;
    private String uniqueId;
    private String cardNumber;
    private Date addTime;
    /**
     * transactionTime and expirationTime are strings, unlike addTime, so they are stored exactly
     * as given, with no date parsing or time-zone handling.
     */
    private String transactionTime;
    private String expirationTime;
}
