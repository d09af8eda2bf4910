/*
 * Declares queries for ID type configuration. countList and pageList share one
 * CardIdTypeConfigPageEntity for paged listing, and batchSave inserts a list of
 * CardIdTypeConfigAddEntity in one call.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 证件类型配置
 */
@Repository
public interface CardIdTypeConfigMapper {

    Integer countList(CardIdTypeConfigPageEntity pageEntity);

    List<CardIdTypeConfigDto> pageList(CardIdTypeConfigPageEntity pageEntity);

    void batchSave(List<CardIdTypeConfigAddEntity> list);
}
