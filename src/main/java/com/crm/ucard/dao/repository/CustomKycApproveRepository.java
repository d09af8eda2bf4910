/*
 * Reads KYC approval rows by bank id, custom id or cId together with a status, or by external user
 * id and verify type, all without locks.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomKycApproveRepository extends BaseRepository<CustomKycApproveTable> {

    CustomKycApproveTable findByBankIdAndStatus(Long bankId, Integer status);
    CustomKycApproveTable findByCustomIdAndStatus(Long customId, Integer status);
    CustomKycApproveTable findFirstByCustomIdAndStatus(Long customId, Integer status);
    /**
     * Returns matching rows newest first by add time.
     */
    List<CustomKycApproveTable> findByCIdAndStatusOrderByAddTimeDesc(Long cId, Integer status);

    CustomKycApproveTable getFirstByExternalUserIdAndVerifyType(String externalUserId, Integer verifyType);
}
