/*
 * Stores available states or provinces: batchSave writes a list of WasabiStatesDto and deleteAll
 * clears them.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.wasabi.WasabiStatesDto;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 可用州/省表
 */
@Repository
public interface CardGlobalStatesMapper {

    void batchSave(List<WasabiStatesDto> wasabiStatesList);

    void deleteAll();
}
