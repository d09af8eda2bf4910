/*
 * Provides paged access to common problem types. The same CardAppCommonProblemTypePageEntity goes
 * to countList for the total and to pageList for the rows of the requested page.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemTypeDto;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypePageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 常见问题类型
 */
@Repository
public interface CardAppCommonProblemTypeMapper {

    Integer countList(CardAppCommonProblemTypePageEntity pageEntity);

    List<CardAppCommonProblemTypeDto> pageList(CardAppCommonProblemTypePageEntity pageEntity);

}
