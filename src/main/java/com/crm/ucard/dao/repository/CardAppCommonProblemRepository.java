/*
 * Fetches a common-problem entry by id and locks it for writing, on top of the inherited
 * BaseRepository operations.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardAppCommonProblemTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardAppCommonProblemRepository
 * @Description ucard_app_common_problem
 */
@Repository
public interface CardAppCommonProblemRepository extends BaseRepository<CardAppCommonProblemTable> {

    /**
     * The pessimistic write lock needs an open transaction. Other lockers of this row wait until
     * that transaction commits or rolls back.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppCommonProblemTable findFirstById(Long id);
}
