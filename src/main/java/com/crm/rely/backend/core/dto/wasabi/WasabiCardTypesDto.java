/*
 * One card type on offer: id, name and type, string lists of risks, supported items, holder area
 * codes and regions, the holder metadata, and recharge currency, limits and fees.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class WasabiCardTypesDto implements Serializable {

    private List<String> risk;
    private List<String> support;
    private List<String> supportHolderAreaCode;
    private List<String> supportHolderRegin;
    private String type;
    private WasabiCardTypeHolderMetadataDto metadata;
    private Integer cardTypeId;
    private String cardName;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private String rechargeCurrency;
    private String rechargeDigital;
    private BigDecimal rechargeFixedFee;
    private BigDecimal rechargeFeeRate;
}
