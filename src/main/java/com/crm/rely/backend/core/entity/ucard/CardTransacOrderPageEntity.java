/*
 * Adds one cardNo filter to BasePageEntity; callSuper = true brings the inherited fields into
 * equals and hashCode.
 */
package com.crm.rely.backend.core.entity.ucard;

import com.crm.rely.backend.core.entity.base.BasePageEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

@Data
@EqualsAndHashCode(callSuper = true)
public class CardTransacOrderPageEntity extends BasePageEntity implements Serializable {
    private String cardNo;


}
