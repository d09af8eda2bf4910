/*
 * Carries a payment callback: internal and external order numbers, a BigDecimal amount, an Integer
 * status, approval text and a callback URL.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class UcardPayCallbackEntity implements Serializable {

    private String internalOrderNo;
    private BigDecimal amount;
    private Integer status;
    private String approveDesc;
    private String callBackUrl;
    private String orderNo;
}
