/*
 * Stores exchange rates from currency to convertCurrency, each with a type and an integer enable
 * flag.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_blockchain_rate_config")
public class CardBlockchainRateConfigTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String currency;
    private String convertCurrency;
    private String type;
    private Integer enableStatus;
    /**
     * The column is generated with precision 19 and scale 8, which leaves eleven integer digits:
     * 0.00012345 keeps all its digits, but 0.000123456 cannot be kept at full scale.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal exchangeRate;
}
