/*
 * Describes an input field needed for a payout currency, with its name, its type and a text column
 * of selectable values. The field refers to its currency through payoutCurrencyId as a plain Long,
 * with no declared relation.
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
@Table(name = "card_global_currencies_field")
public class CardGlobalCurrenciesFieldTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long payoutCurrencyId;
    private Date addTime;
    @Column(columnDefinition = "text")
    private String selectValues;
    private String fieldName;
    private String fieldType;
}
