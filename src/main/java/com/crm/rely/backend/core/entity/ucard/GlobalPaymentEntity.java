/*
 * Holds one payment: an originOrderNo, a uniqueId, a BigDecimal amount, and a nested
 * GlobalPayerEntity and GlobalPayeeEntity.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GlobalPaymentEntity implements Serializable {

    private String originOrderNo;
    private String uniqueId;
    private BigDecimal amount;
    /**
     * Lombok equality compares these nested objects by their own fields.
     */
    private GlobalPayerEntity payer;
    private GlobalPayeeEntity payee;
}
