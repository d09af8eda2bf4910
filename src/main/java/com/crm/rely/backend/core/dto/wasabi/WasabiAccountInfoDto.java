/*
 * One account balance in one currency, the same shape as MerchantAccountDto.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiAccountInfoDto implements Serializable {

    private String currency;
    private BigDecimal balance;
}
