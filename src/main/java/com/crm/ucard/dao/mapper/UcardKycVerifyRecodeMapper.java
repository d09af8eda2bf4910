/*
 * Finds the KYC verification record whose external user id matches the given string.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomKycVerifyRecodeTable;

import org.springframework.stereotype.Repository;

@Repository
public interface UcardKycVerifyRecodeMapper {


    CustomKycVerifyRecodeTable findCustomKycVerifyRecodeTableByExternalUserId(String externalUserId);
}
