package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardWalletDepositPageEntity implements Serializable {

    private Long page;
    private Date endDate;
    private Long cId;
}
