/*
 * Pages recharge orders and adds totals. countList and pageList return the count and one page for
 * a CardRechargePageEntity, and rechargeOrderSum uses the same filter to build summary figures.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardRechargeOrderMapper
 * @Description card_recharge
 */
@Repository
public interface CardRechargeOrderMapper {

    Integer countList(CardRechargePageEntity cardRechargePageEntity);

    List<CardRechargeOrderDto> pageList(CardRechargePageEntity cardRechargePageEntity);

    /**
     * Returns one summary object instead of rows, so its totals cover every matching order, not
     * just the current page.
     */
    CardRechargeOrderSumDto rechargeOrderSum(CardRechargePageEntity cardRechargePageEntity);
}
