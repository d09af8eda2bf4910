/*
 * Records a payment against an order, with amount, status and timestamps, plus originOrderNo,
 * which refers to a source order by value only.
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
@Table(name = "card_global_payment_order")
public class CardGlobalPaymentOrderTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * As in CardGlobalPayerPayeeTable, orderNo is a Long, unlike the String order numbers in
     * CardGlobalOrderTable.
     */
    private Long orderNo;
    private Date addTime;
    private String status;
    private Date modifyTime;
    private String originOrderNo;
    private String uniqueId;
    private BigDecimal amount;
}
