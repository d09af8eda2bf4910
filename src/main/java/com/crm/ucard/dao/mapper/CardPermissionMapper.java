/*
 * Pages card permissions. countList totals the rows that match a CardPermissionPageEntity, and
 * pageList returns one page of CardPermissionDto for that same filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardPermissionMapper
 * @Description ucard_permission
 */
@Repository
public interface CardPermissionMapper {

    Integer countList(CardPermissionPageEntity cardPermissionPageEntity);

    List<CardPermissionDto> pageList(CardPermissionPageEntity cardPermissionPageEntity);

}
