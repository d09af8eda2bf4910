package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class UcardCardDto implements Serializable {

    private String rechargeCurrency;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private String rechargeDigital;
    private BigDecimal rechargeFixedFee;
    private BigDecimal rechargeFeeRate;
}
