/*
 * Holds fee and quota settings keyed by type, payout currency, transfer type and payout method.
 * Each row gives a per-transfer minimum and maximum, a yearly amount cap, a proportional rate and
 * a fixed fee, which are the same terms CardGlobalCurrenciesTable holds without the Config suffix.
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
@Table(name = "card_fee_rate_config")
public class CardFeeRateConfigTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String type;
    private String payoutCurrency;
    private String transferTypeId;
    private String payoutMethodId;
    private BigDecimal minQuotaConfig;
    private BigDecimal maxQuotaConfig;
    private BigDecimal yearTransferAmountQuotaConfig;
    /**
     * Scale 8 stores a rate such as 0.00125 exactly, while the quota and fixed-fee amounts keep
     * the provider default precision.
     */
    @Column(precision = 19, scale = 8)
    private BigDecimal feeRateConfig;
    private BigDecimal fixedFeeConfig;
    private Date addTime;
    private Date modifyTime;
}
