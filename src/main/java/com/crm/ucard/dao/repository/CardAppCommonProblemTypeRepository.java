/*
 * Looks up common-problem types by id, by language, or by language and type. The three single-row
 * lookups take a pessimistic write lock, and the list by language does not.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardAppCommonProblemTypeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardAppCommonProblemTypeRepository
 * @Description ucard_app_common_problem_type
 */
@Repository
public interface CardAppCommonProblemTypeRepository extends BaseRepository<CardAppCommonProblemTypeTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppCommonProblemTypeTable findFirstById(Long id);

    /**
     * Takes the first match only. If a language has several types, which one comes back is not
     * defined, because no order is given.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppCommonProblemTypeTable findFirstByLanguage(String language);

    /**
     * Matches on both columns, so it picks a single type within one language.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppCommonProblemTypeTable findFirstByLanguageAndType(String language, String type);

    /**
     * Returns every type for the language without locking, so use it for display rather than
     * updates.
     */
    List<CardAppCommonProblemTypeTable> findAllByLanguage(String language);
}
