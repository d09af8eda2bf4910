/*
 * Fetches the KYC config row matching code, country and enable value. More than one match makes
 * the lookup throw.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysKycConfigRepository extends BaseRepository<SysKycConfigTable> {

    SysKycConfigTable getByCodeAndCountryAndEnable(String code,String country,Integer enable);
}
