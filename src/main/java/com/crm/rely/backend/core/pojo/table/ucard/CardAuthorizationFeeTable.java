/*
 * Records a fee charged against a card for a trade, with its currency and deduction state.
 * deductionStatus is a free string, so its allowed values are set outside this class.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_authorization_fee")
public class CardAuthorizationFeeTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String tradeNo;
    private String cardNo;
    private BigDecimal fee;
    private String currency;
    private String deductionStatus;
}
