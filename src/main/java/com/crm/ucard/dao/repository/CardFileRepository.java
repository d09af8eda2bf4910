/*
 * Reads card-face files by id, with or without a write lock, or by language.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardFileTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 卡面上传
 * @Classname CardFileRepository
 */
@Repository
public interface CardFileRepository extends BaseRepository<CardFileTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardFileTable findFirstById(Long id);

    /**
     * Same lookup as findFirstById but with no lock, for reads only.
     */
    CardFileTable getFirstById(Long id);


    /**
     * Returns a single row. If more than one row has the same lang, the query fails.
     */
    CardFileTable findByLang(String lang);
}
