/*
 * Wraps provider notifications; data is declared as Object, so readers must convert it themselves,
 * choosing the shape by notifyType.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

/**
 * A notification of the second card provider: the signed form (merchantId, timestamp, sign) with
 * the notification's type and its data.
 */
@Data
public class UcardBaseRequest implements Serializable {

    private String merchantId;
    private Long timestamp;
    private Integer notifyType;
    private Object data;
    private String sign;
}
