/*
 * Spring Data repository for card merchant users, with derived lookups by unique id, email,
 * mobile, company id, custom id and auth status. Some lookups take a pessimistic write lock so a
 * caller can read and then update a row without another transaction changing it in between. JPA
 * only grants such locks inside an active transaction.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardMerchantUsereRepository extends BaseRepository<CardMerchantUserTable> {

    /**
     * 悲观锁
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findByUniqueId(String uniqueId);


    /**
     * Same lookup as findByUniqueId but without a lock, for plain reads.
     */
    CardMerchantUserTable getByUniqueId(String uniqueId);

    CardMerchantUserTable getByEmailAndCardCategory(String email, Integer cardCategory);

    CardMerchantUserTable getByMobileAndCardCategory(String mobile, Integer cardCategory);

    /**
     * Returns a single row, so it expects at most one user per company id, whatever the card
     * category.
     */
    CardMerchantUserTable findByCId(Long companyId);

    CardMerchantUserTable findByCIdAndCardCategory(Long companyId, Integer cardCategory);

    /**
     * findFirst returns only the first match, and the write lock covers that row.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstByCustomIdAndCardCategory(Long customId, Integer cardCategory);

    CardMerchantUserTable getFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardMerchantUserTable findFirstById(Long id);

    /**
     * Returns true if any user row has this exact email, whatever its card category.
     */
    boolean existsByEmail(String email);

    List<CardMerchantUserTable> findAllByAuthStatus(Integer authStatus);
}
