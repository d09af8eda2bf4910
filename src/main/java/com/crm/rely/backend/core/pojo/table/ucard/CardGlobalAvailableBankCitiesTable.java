/*
 * Stores key-value bank city entries per payoutCurrency. parentCodeId links a row to another code
 * by value only, because no relation is declared.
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
@Table(name = "card_global_available_bank_cities")
public class CardGlobalAvailableBankCitiesTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;
    private String payoutCurrency;
    private String parentCodeId;
    private String bankCitiesKey;
    private String bankCitiesValue;
}
