/*
 * Declares card attachment queries: a paged count and list on CardFilePageEntity, an unpaged list
 * filtered by CardFileListEntity, and an insert of one CardFileTable row.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.entity.ucard.CardFileListEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardFileTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 卡片附件表
 */
@Repository
public interface CardFileMapper {

    Integer countList(CardFilePageEntity pageEntity);

    List<CardFileDto> pageList(CardFilePageEntity pageEntity);

    List<CardFileDto> getList(CardFileListEntity entity);

    void insert(CardFileTable entity);

}
