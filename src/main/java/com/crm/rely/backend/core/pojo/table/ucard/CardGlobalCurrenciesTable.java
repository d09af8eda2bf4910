/*
 * Lists each payout route as a payoutCurrency, transfer type and payout method, holding both ids
 * and display values. Each row also carries a country, a status, and that route's per-transfer
 * limits, yearly limit and fee terms.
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
@Table(name = "card_global_currencies")
public class CardGlobalCurrenciesTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String payoutCurrency;
    private String transferTypeId;
    private String transferTypeValue;
    private String payoutMethodId;
    private String payoutMethodValue;
    private Date addTime;
    private String country;
    private BigDecimal minQuota;
    private BigDecimal maxQuota;
    private BigDecimal yearTransferAmountQuota;
    /**
     * Only feeRate has scale 8, so minQuota, maxQuota, yearTransferAmountQuota and fixedFee use
     * the provider default precision and may keep fewer fractional digits.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal feeRate;
    private BigDecimal fixedFee;
    private String status;
}
