/*
 * Lists and deletes the available-data rows for one order number and rfi id pair.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataAvailableTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalOrderDataAvailableRepository extends BaseRepository<CardGlobalOrderDataAvailableTable> {
    List<CardGlobalOrderDataAvailableTable> findAllByOrderNoAndRfiId(String orderNo, String rfiValue);

    /**
     * A Spring Data derived delete loads the matching rows and removes them one by one, so it must
     * run in a transaction.
     */
    void deleteAllByOrderNoAndRfiId(String orderNo, String rfiValue);
}
