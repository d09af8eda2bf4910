/*
 * One balance of the merchant account, in one currency.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class MerchantAccountDto implements Serializable {

    private String currency;
    private BigDecimal balance;
}
