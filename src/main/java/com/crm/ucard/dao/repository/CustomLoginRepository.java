/*
 * Maps customers to login ids. Reads by customer, by login or by both are unlocked; reads by login
 * alone or by customer and agent are locked.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomLoginRepository extends BaseRepository<CustomLoginTable> {
    List<CustomLoginTable> getAllByCustomId(Long customId);
    CustomLoginTable getFirstByCustomIdAndLogin(Long customId, Long loginId);
    CustomLoginTable getFirstByLogin(Long loginId);
    List<CustomLoginTable> getByCustomIdAndLoginIn(Long customId, List<Long> loginIds);
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomLoginTable findFirstByLogin(Long loginId);
    /**
     * The write lock covers every returned row, so all of a customer's rows for that agent stay
     * locked together.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomLoginTable> findAllByCustomIdAndAgentId(Long customId, Long agentId);
}
