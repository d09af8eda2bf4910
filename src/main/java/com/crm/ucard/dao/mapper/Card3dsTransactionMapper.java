/*
 * Declares two queries over 3ds transaction notification records. countList and pageList take the
 * same Card3dsTransactionPageEntity, so a paged listing can pair its total with one page of rows.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.Card3dsTransactionDto;
import com.crm.rely.backend.core.entity.ucard.Card3dsTransactionPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 3ds交易通知
 */
@Repository
public interface Card3dsTransactionMapper {

    Integer countList(Card3dsTransactionPageEntity pageEntity);

    List<Card3dsTransactionDto> pageList(Card3dsTransactionPageEntity pageEntity);
}
