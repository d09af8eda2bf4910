package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiAuthTransactionDto implements Serializable {

    private String tradeNo;
    private WasabiMerchantDataDto merchantData;
    private String cardNo;
}
