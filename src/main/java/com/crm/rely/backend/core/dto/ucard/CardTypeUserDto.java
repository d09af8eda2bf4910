/*
 * A card type as seen by one user: the type's holder and recharge settings, joined with that
 * user's uniqueId, kycStatus, application id, approval and status.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CardTypeUserDto implements Serializable {

    private Long id;
    private Integer cardTypeId;
    private Integer cardCategory;
    private String type;
    private String cardHolderModel;
    private Boolean needCardHolder;
    private String rechargeCurrency;
    private BigDecimal rechargeMinQuota;
    private BigDecimal rechargeMaxQuota;
    private String uniqueId;
    private Integer kycStatus;
    private Long applyId;
    private Integer approveStatus;
    private String applyStatus;
}
