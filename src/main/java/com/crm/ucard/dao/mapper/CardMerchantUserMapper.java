/*
 * Declares the queries on merchant users. countList and pageList take one filter object, so one
 * call can return the total and the other a page of rows. The interface also looks up a card-type
 * status, lists rows by authentication success, and fetches single users keyed by customId.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardTypeUserDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.entity.ucard.CardTypeEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 商户用户表
 */
@Repository
public interface CardMerchantUserMapper {
    /**
     * Give this the same filter object as pageList so the total matches the pages.
     */
    Integer countList(MerchantUserPageEntity merchantUserPageEntity);

    List<MerchantUserDto> pageList(MerchantUserPageEntity merchantUserPageEntity);

    CardTypeUserDto getCardTypeStatus(CardTypeEntity cardTypeEntity);

    List<CardMerchantUserTable> findAllByAuthSuccess();

    MerchantUserDto getFirstByCustomId(Long customId);

    MerchantUserDto findUserDetailsByCId(Long customId);
}
