/*
 * Manages app version configuration: paged listing through the query mapper, add, update and batch
 * delete through the repository, and a lookup of the newest version for an equipment type. Add
 * performs no duplicate check, so several versions may coexist per equipment type, and the
 * latest-version lookup picks the one that applies by newest add time. Write methods are
 * transactional and roll back on any exception.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppVersionDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionDetailEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionUpdateEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardAppVersionTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardAppVersionMapper;
import com.crm.ucard.dao.repository.CardAppVersionRepository;
import com.crm.ucard.service.UcardAppVersionService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardAppVersionServiceImpl implements UcardAppVersionService {
    private static final Logger log = LoggerFactory.getLogger(UcardAppVersionServiceImpl.class);


    @Autowired
    private CardAppVersionMapper appVersionMapper;

    @Autowired
    private CardAppVersionRepository appVersionRepository;

    @Override
    public ResultWithPagerDto<CardAppVersionDto> getCardAppVersionPageList(CardAppVersionPageEntity entity) throws ServiceException {
        try {
            // The count gates the page query: a null or non-positive count returns the pager alone
            // without running pageList.
            Integer count = appVersionMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardAppVersionDto> dtos = appVersionMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            // Failures are logged and rethrown as a ServiceException under the version list error
            // key.
            log.error("获取app版本配置列表失败",e);
            throw ServiceException.exception("app_version_list_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto addCardAppVersion(CardAppVersionAddEntity entity) throws ServiceException {
        // Builds a fresh row from the request with no uniqueness check, so each call stores
        // another version record.
        CardAppVersionTable table = new CardAppVersionTable();
        BeanUtils.copyProperties(entity, table);
        appVersionRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardAppVersion(CardAppVersionUpdateEntity entity) throws ServiceException {
        // An unknown id is rejected with info_not_found before anything is copied or saved.
        CardAppVersionTable table = appVersionRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Copies every shared property, nulls included, over the stored row.
        BeanUtils.copyProperties(entity, table);
        appVersionRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardAppVersion(BaseDeleteEntities entity) throws ServiceException {
        // Id-only stubs let deleteInBatch remove all requested rows in one statement without
        // loading them.
        List<CardAppVersionTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardAppVersionTable table = new CardAppVersionTable();
            table.setId(id);
            tables.add(table);
        }
        appVersionRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto getLatestCardAppVersion(CardAppVersionDetailEntity entity) throws ServiceException {
        // Of all versions for the equipment type, the one with the latest addTime wins; for rows
        // added at t1 and later t2, the t2 row is returned.
        CardAppVersionTable table = appVersionRepository.findFirstByEquipmentTypeOrderByAddTimeDesc(entity.getEquipmentType());
        // No version for the equipment type gives a success result with empty data rather than an
        // error.
        if(table == null){
            return BaseResultDto.success();
        }
        // Returns the table row itself as the payload, not a DTO.
        return BaseResultDto.success(table);
    }
}
