package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiAvailableCurrenciesDto implements Serializable {

    private WasabiMethodDto transferType;
    private WasabiMethodDto payoutMethod;
    private String payoutCurrency;
    private String country;
    private BigDecimal minQuota;
    private BigDecimal maxQuota;
}
