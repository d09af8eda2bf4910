/*
 * Declares lookups of quick refusal reasons: one selected by a single long value, or a set
 * returned as a map with string keys.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.system.reasons.refusal.SysReasonsRefusalSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.system.reasons.refusal.SysReasonsRefusalSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Map;

/**
 * searchList wraps its map in BaseResultDto while searchSingle returns the dto directly, so
 * callers unwrap the two results differently.
 */
public interface SysReasonsRefusalService {

    /**
     * 查询快捷拒绝原因
     *
     * @param entity SingleLongEntity
     * @return SysReasonsRefusalSearchDto
     */
    SysReasonsRefusalSearchDto searchSingle(SingleLongEntity entity) throws ServiceException;

    /**
     * 查询所有快捷拒绝原因
     *
     * @return BaseResultDto<Map<String, SysReasonsRefusalSearchDto>>
     */
    BaseResultDto<Map<String, SysReasonsRefusalSearchDto>> searchList(SysReasonsRefusalSearchEntity entity) throws ServiceException;

}
