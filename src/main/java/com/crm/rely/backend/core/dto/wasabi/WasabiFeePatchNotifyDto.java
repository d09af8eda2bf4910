/*
 * The fee is a BigDecimal in its own currency, naming its trade by tradeNo and its card by cardNo.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A fee the issuer charges afterwards on an authorization.
 */
@Data
public class WasabiFeePatchNotifyDto implements Serializable {

    private String tradeNo;
    private String cardNo;
    private BigDecimal fee;
    private String currency;
}
