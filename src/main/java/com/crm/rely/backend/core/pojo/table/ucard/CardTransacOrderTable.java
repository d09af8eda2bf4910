/*
 * Records a card transaction by tradeNo, with amount, currency, fee and status. originTradeNo
 * holds another trade's number by value, so a row can refer back to an earlier trade without any
 * declared relation.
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
@Table(name = "card_transac_order")
public class CardTransacOrderTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String cardNo;
    private String tradeNo;
    private String merchantOrderNo;
    private Date addTime;
    private String status;
    private Date modifyTime;
    private BigDecimal amount;
    private String currency;
    private BigDecimal fee;
    private String originTradeNo;
}
