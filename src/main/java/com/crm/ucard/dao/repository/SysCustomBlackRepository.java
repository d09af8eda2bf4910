/*
 * Checks whether an email or identity appears on the blacklist. The IsNotNull condition makes a
 * null argument return false.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysCustomBlacklistTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

public interface SysCustomBlackRepository extends BaseRepository<SysCustomBlacklistTable> {
    boolean existsByEmailIsNotNullAndEmail(String email);

    boolean existsByIdentityIsNotNullAndIdentity(String identity);
}
