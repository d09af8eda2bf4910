/*
 * A page of recharge orders; total is a separate Long count, not records.size().
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CardRechargeOrderListDto implements Serializable {

    private Long total;
    private List<CardRechargeOrderDto> records;
}
