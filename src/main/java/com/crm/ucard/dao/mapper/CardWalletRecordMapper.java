/*
 * Pages wallet records. countList totals the rows that match a CardWalletRecordPageEntity, and
 * pageList returns one page of CardWalletRecordDto rows for that same filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardWalletRecordMapper
 * @Description ucard_wallet_record
 */
@Repository
public interface CardWalletRecordMapper {

    Integer countList(CardWalletRecordPageEntity cardWalletRecordPageEntity);

    List<CardWalletRecordDto> pageList(CardWalletRecordPageEntity cardWalletRecordPageEntity);

}
