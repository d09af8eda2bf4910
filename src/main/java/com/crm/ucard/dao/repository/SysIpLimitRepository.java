/*
 * Tells whether any IP limit row matches the given address exactly.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysIpLimitTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysIpLimitRepository extends BaseRepository<SysIpLimitTable> {

    boolean existsByIp(String ip);
}
