/*
 * JPA entity for ucard_wallet_record, one row per wallet movement. It holds an order number,
 * amount and fee, the wallet by walletId, the owner by cId and uniqueId, and integer type and
 * status codes with add and modify times.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "ucard_wallet_record")
public class UcardWalletRecordTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String orderNo;
    private BigDecimal amount;
    private BigDecimal fee;
    private Date addTime;
    private Long walletId;
    private Long cId;
    private String uniqueId;
    private String serial;
    /**
     * Integer codes whose meanings are set by the code that writes these rows.
     */
    private Integer type;
    private Integer status;
    private Date modifyTime;
    /**
     * A text column so the callback URL is not cut to a default string length.
     */
    @Column(columnDefinition = "text")
    private String callBackUrl;
}
