/*
 * Provides paged access to common problem entries. countList gives the total and pageList one
 * page, both driven by the same CardAppCommonProblemPageEntity filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemDto;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 常见问题
 */
@Repository
public interface CardAppCommonProblemMapper {

    Integer countList(CardAppCommonProblemPageEntity pageEntity);

    List<CardAppCommonProblemDto> pageList(CardAppCommonProblemPageEntity pageEntity);
}
