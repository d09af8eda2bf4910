/*
 * A balance as a bare amount with no currency.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class WasabiBalanceInfoDto implements Serializable {

    private BigDecimal amount;
}
