/*
 * Adds an endDate and a cardNo to BasePageEntity. There is no startDate, and equality includes the
 * inherited fields.
 */
package com.crm.rely.backend.core.entity.ucard;

import com.crm.rely.backend.core.entity.base.BasePageEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.Date;

@Data
@EqualsAndHashCode(callSuper = true)
public class CardRechargePageEntity extends BasePageEntity implements Serializable {

    private Date endDate;
    private String cardNo;
}
