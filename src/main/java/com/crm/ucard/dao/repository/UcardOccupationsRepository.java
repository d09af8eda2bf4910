/*
 * Spring Data repository for occupation rows, offering only what BaseRepository inherits.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardOccupationsTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface UcardOccupationsRepository extends BaseRepository<UcardOccupationsTable> {
}
