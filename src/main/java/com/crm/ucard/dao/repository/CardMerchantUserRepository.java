/*
 * Reads merchant user rows by unique id, email, mobile, cId or customId, often narrowed by card
 * category. The find variants on uniqueId, customId and id take a write lock for callers that go
 * on to update the row. The get variants and both cId lookups read without a lock.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardMerchantUserRepository extends BaseRepository<CardMerchantUserTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findByUniqueId(String uniqueId);

    /**
     * Lookups without First, like this one, throw when more than one row matches and return null
     * when none does.
     */
    CardMerchantUserTable getByUniqueId(String uniqueId);

    CardMerchantUserTable getByEmailAndCardCategory(String email, Integer cardCategory);

    CardMerchantUserTable getByMobileAndCardCategory(String mobile, Integer cardCategory);

    CardMerchantUserTable findByCId(Long cId);

    CardMerchantUserTable findByCIdAndCardCategory(Long cId, Integer cardCategory);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstByCustomIdAndCardCategory(Long customId, Integer cardCategory);

    CardMerchantUserTable getFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstById(Long id);

    /**
     * Checks email alone, across every card category.
     */
    boolean existsByEmail(String email);

    List<CardMerchantUserTable> findAllByAuthStatus(Integer authStatus);

}
