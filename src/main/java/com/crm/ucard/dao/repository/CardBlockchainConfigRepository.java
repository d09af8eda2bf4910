/*
 * Reads blockchain configuration rows. It locks rows for writing when fetched by id, by alias, or
 * by blockchain and enable status. It also lists by ids and checks whether a blockchain exists.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardBlockchainConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardBlockchainConfigRepository
 * @Description ucard_blockchain_config
 */
@Repository
public interface CardBlockchainConfigRepository extends BaseRepository<CardBlockchainConfigTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardBlockchainConfigTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardBlockchainConfigTable findFirstByAlias(String alias);

    /**
     * enableStatus is a primitive int, so a null status cannot be passed.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardBlockchainConfigTable findFirstByBlockchainAndEnableStatus(String blockChain, int enableStatus);

    /**
     * Returns only the ids that exist, so the result can be shorter than the input list.
     */
    List<CardBlockchainConfigTable> findAllByIdIn(List<Long> ids);

    /**
     * Returns true or false without loading the row, which suits a duplicate check before insert.
     */
    boolean existsByBlockchain(String blockchain);
}
