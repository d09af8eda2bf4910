/*
 * Serves refusal-reason records read-only: a single lookup by id through the repository, and a
 * filtered list through the mapper that comes back as a map keyed by id. Both paths turn each
 * table row into a search DTO with the shared transform helper, so each DTO carries every
 * same-named property of its row.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.system.reasons.refusal.SysReasonsRefusalSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.system.reasons.refusal.SysReasonsRefusalSearchEntity;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.SysReasonsRefusalMapper;
import com.crm.ucard.dao.repository.SysReasonsRefusalRepository;
import com.crm.ucard.service.SysReasonsRefusalService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 驳回原因表 服务实现类
 * </p>
 *
 */
@Service
public class SysReasonsRefusalServiceImpl implements SysReasonsRefusalService {

    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;

    @Autowired
    private SysReasonsRefusalMapper sysReasonsRefusalMapper;

    @Override
    public SysReasonsRefusalSearchDto searchSingle(SingleLongEntity entity) throws ServiceException {

        // When no row has this id, the method throws the "info_not_found" service exception
        // instead of returning null, so callers need no null check.
        SysReasonsRefusalTable sysReasonsRefusalTable = sysReasonsRefusalRepository.getFirstById(entity.getId());

        if (sysReasonsRefusalTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        return transform(sysReasonsRefusalTable);
    }

    @Override
    public BaseResultDto<Map<String, SysReasonsRefusalSearchDto>> searchList(SysReasonsRefusalSearchEntity entity) throws ServiceException {

        List<SysReasonsRefusalTable> sysReasonsRefusalTables = sysReasonsRefusalMapper.searchList(entity);

        // A null or empty list falls through to the success result built without any map argument,
        // instead of returning an empty map.
        if (  sysReasonsRefusalTables !=null && sysReasonsRefusalTables.size() > 0){

            // The map is sized to the row count and keyed by the id as a string, so id 42 becomes
            // key "42"; if an id repeats, only the last row is kept.
            Map<String, SysReasonsRefusalSearchDto> sysReasonsRefusalSearchDtos = new HashMap<>(sysReasonsRefusalTables.size());

            for (SysReasonsRefusalTable sysReasonsRefusalTable : sysReasonsRefusalTables){

                SysReasonsRefusalSearchDto sysReasonsRefusalSearchDto = transform(sysReasonsRefusalTable);

                sysReasonsRefusalSearchDtos.put(String.valueOf(sysReasonsRefusalSearchDto.getId()), sysReasonsRefusalSearchDto);
            }

            return BaseResultDto.success(sysReasonsRefusalSearchDtos);
        }
        return ResultWithPagerDto.success();
    }

    private SysReasonsRefusalSearchDto transform(SysReasonsRefusalTable sysReasonsRefusalTable){
        SysReasonsRefusalSearchDto sysReasonsRefusalSearchDto = new SysReasonsRefusalSearchDto();

        // Copies each property whose name and type match on both beans; fields that exist only on
        // the DTO keep their default values.
        BeanUtils.copyProperties(sysReasonsRefusalTable, sysReasonsRefusalSearchDto);

        return sysReasonsRefusalSearchDto;
    }
}
