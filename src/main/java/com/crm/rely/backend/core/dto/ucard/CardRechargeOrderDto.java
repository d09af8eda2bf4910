package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardRechargeOrderDto implements Serializable {

    private String status;
    private String receivedCurrency;
    private BigDecimal exchangeRate;
}
