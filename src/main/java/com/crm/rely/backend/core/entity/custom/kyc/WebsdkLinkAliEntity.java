/*
 * A card id with its metaInfo string.
 */
package com.crm.rely.backend.core.entity.custom.kyc;

import lombok.Data;

import java.io.Serializable;

@Data
public class WebsdkLinkAliEntity implements Serializable {

    private Long cardId;
    private String metaInfo;
}
