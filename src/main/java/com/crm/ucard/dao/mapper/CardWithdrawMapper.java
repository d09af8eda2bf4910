/*
 * Pages card withdrawals. countList totals the rows that match a CardWithdrawPageEntity, and
 * pageList returns one page of CardWithdrawDto for that same filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardWithdrawDto;
import com.crm.rely.backend.core.entity.ucard.CardWithdrawPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardWithdrawMapper
 * @Description ucard_withdraw
 */
@Repository
public interface CardWithdrawMapper {

    Integer countList(CardWithdrawPageEntity cardWithdrawPageEntity);

    List<CardWithdrawDto> pageList(CardWithdrawPageEntity cardWithdrawPageEntity);

}
