package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiTransactionDto implements Serializable {

    private String status;
    private Long transactionTime;
    private String type;
    private String merchantOrderNo;
    private String cardNo;
    private String subType;
    private String remark;
}
