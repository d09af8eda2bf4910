package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardMerchantUserEntity implements Serializable {

    private String ipAddress;
    private Long customId;
    private Long cId;
    private Long operateUser;
}
