/*
 * Lists app version upgrade records page by page, with countList and pageList sharing one
 * CardAppVersionPageEntity filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardAppVersionDto;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 版本升级
 */
@Repository
public interface CardAppVersionMapper {

    Integer countList(CardAppVersionPageEntity pageEntity);

    List<CardAppVersionDto> pageList(CardAppVersionPageEntity pageEntity);
}
