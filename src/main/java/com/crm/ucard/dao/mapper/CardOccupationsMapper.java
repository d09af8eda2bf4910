/*
 * Stores occupation rows. batchSave writes a whole list in one call. deleteAll takes no filter, so
 * calling it before batchSave replaces the stored set.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.pojo.table.ucard.UcardOccupationsTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardOccupationsMapper
 * @Description UcardOccupationsTable
 */
@Repository
public interface CardOccupationsMapper {

    void batchSave(List<UcardOccupationsTable> occupations);

    void deleteAll();
}
