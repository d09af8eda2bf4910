/*
 * Repository for user role rows, looked up by primary key.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserRoleTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

/**
 * getFirstById returns the matching role, or null when no row has that id.
 */
@Repository
public interface UserRoleRepository extends BaseRepository<UserRoleTable> {

    /**
     * 根据 id 查询用户角色
     *
     * @param roleId roleId
     * @return UserRoleTable
     */
    UserRoleTable getFirstById(Long roleId);
}
