/*
 * Reads lists of KYC image rows by one or several external user ids, by external user id with
 * type, or by applicant id and verify type.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

public interface CustomKycImageRepository extends BaseRepository<CustomKycImageTable> {

    List<CustomKycImageTable> findAllByExternalUserId(String unionId);

    List<CustomKycImageTable> findAllByExternalUserIdIn(List<String> unionIds);

    /**
     * Spring Data ignores the words between get and By, so only the two named properties filter.
     */
    List<CustomKycImageTable>  getCustomKycImageTableByExternalUserIdAndType(String unionId,Integer type);

    List<CustomKycImageTable> getCustomKycImageTableByApplicantIdAndVerifyType(String applicantId, Integer verifyType);

    List<CustomKycImageTable> findByExternalUserId(String externalUserId);
}
