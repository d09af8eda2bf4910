/*
 * Declares KYC status queries: a paged count and list on CardKycStatusPageEntity, plus single
 * approval lookups by numeric id, returning CardKycSingleStatusDto, or by uniqueId, returning
 * CardKycStatusDto.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardKycSingleStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: KYC状态
 */
@Repository
public interface CardKycStatusMapper {

    Integer countList(CardKycStatusPageEntity pageEntity);

    List<CardKycStatusDto> pageList(CardKycStatusPageEntity pageEntity);

    CardKycSingleStatusDto getKycApproveById(Long id);

    CardKycStatusDto getKycApproveByUniqueId(String uniqueId);

}
