/*
 * Declares queries for token configuration: a paged count and list, an insert taking
 * CardBlockchainConfigAddEntity, and a lookup of all configs for one uniqueId and type.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardBlockchainConfigDto;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigPageEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: token 配置 管理
 */
@Repository
public interface CardBlockchainConfigMapper {

    Integer countList(CardBlockchainConfigPageEntity pageEntity);

    List<CardBlockchainConfigDto> pageList(CardBlockchainConfigPageEntity pageEntity);

    void insert(CardBlockchainConfigAddEntity entity);

    List<CardBlockchainConfigDto> findAllByUniqueIdAndType(@Param("uniqueId") String uniqueId, @Param("type") String type);
}
