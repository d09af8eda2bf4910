package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeEstimateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.apache.ibatis.annotations.Mapper;

/**
 * Declares no methods of its own; all come from BaseRepository.
 */
@Mapper
public interface CardRechargeEstimateRepository extends BaseRepository<CardRechargeEstimateTable> {
}
