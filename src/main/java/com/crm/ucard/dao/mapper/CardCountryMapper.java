package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardCountryDto;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardCountryTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: ucard 可用国家 管理
 */
@Repository
public interface CardCountryMapper {

    /**
     * 国家列表
     */
    List<CardCountryDto> getCardCountryList(CardCountryEntity entity);

    /**
     * 批量新增
     */
    void batchSave(List<CardCountryTable> list);

    /**
     * 根据种类删除
     */
    void deleteByCardCategory(Integer cardCategory);
}
