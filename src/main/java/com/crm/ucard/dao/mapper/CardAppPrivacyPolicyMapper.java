/*
 * Lists privacy policy entries page by page. countList returns the total and pageList the rows,
 * both from one CardAppPrivacyPolicyPageEntity.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardAppPrivacyPolicyDto;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 隐私政策
 */
@Repository
public interface CardAppPrivacyPolicyMapper {

    Integer countList(CardAppPrivacyPolicyPageEntity pageEntity);

    List<CardAppPrivacyPolicyDto> pageList(CardAppPrivacyPolicyPageEntity pageEntity);
}
