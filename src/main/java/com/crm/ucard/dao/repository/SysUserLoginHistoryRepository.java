/*
 * Repository for user login history that extends JpaRepository directly with Long ids, while
 * JpaSpecificationExecutor adds criteria-based filtering through Specification objects.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysUserLoginHistoryTable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface SysUserLoginHistoryRepository extends JpaRepository<SysUserLoginHistoryTable, Long>, JpaSpecificationExecutor<SysUserLoginHistoryTable> {
}
