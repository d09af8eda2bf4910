/*
 * Searches refusal reasons with a search entity and returns table rows directly. There is no count
 * query, so these results are not paged.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.entity.system.reasons.refusal.SysReasonsRefusalSearchEntity;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 风控
 */
@Repository
public interface SysReasonsRefusalMapper {

    List<SysReasonsRefusalTable> searchList(SysReasonsRefusalSearchEntity sysReasonsRefusalSearchEntity);

}
