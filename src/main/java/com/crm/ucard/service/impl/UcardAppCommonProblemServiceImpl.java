/*
 * Manages the app's common-problem entries: a paged list read through the mapper, and add, update
 * and batch delete written through the repository. Listing counts the matching rows first, builds
 * the pager from that count, and queries the page only when the count is positive. Each write runs
 * in a transaction that rolls back on any exception, checked ones included, and returns a bare
 * success result.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemUpdateEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardAppCommonProblemTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardAppCommonProblemMapper;
import com.crm.ucard.dao.repository.CardAppCommonProblemRepository;
import com.crm.ucard.service.UcardAppCommonProblemService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardAppCommonProblemServiceImpl implements UcardAppCommonProblemService {

    private static final Logger log = LoggerFactory.getLogger(UcardAppCommonProblemServiceImpl.class);
    @Autowired
    private CardAppCommonProblemMapper appCommonProblemMapper;
    @Autowired
    private CardAppCommonProblemRepository appCommonProblemRepository;

    @Override
    public ResultWithPagerDto<CardAppCommonProblemDto> getCardAppCommonProblemPageList(CardAppCommonProblemPageEntity entity) throws ServiceException {
        // Any failure while counting, formatting the pager or paging is logged with its cause and
        // rethrown as "app_common_problem_list_error", so the caller sees only that code.
        try {
            Integer count = appCommonProblemMapper.countList(entity);
            // The pager is built before the count is checked, so an empty result still carries
            // paging information.
            PageDto pageDto = PageDto.format(entity, count);
            // A null count is handled like zero and skips the page query.
            if (count != null && count > 0) {
                List<CardAppCommonProblemDto> dtos = appCommonProblemMapper.pageList(entity);
                return ResultWithPagerDto.success(pageDto, dtos);
            }
            return ResultWithPagerDto.success(pageDto);
        } catch (Exception e) {
            log.error("获取app常见问题列表失败", e);
            throw ServiceException.exception("app_common_problem_list_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto addCardAppCommonProblem(CardAppCommonProblemAddEntity entity) throws ServiceException {
        CardAppCommonProblemTable table = new CardAppCommonProblemTable();
        // Copies same-named properties from the request onto a fresh row; any field the request
        // lacks keeps the row's default when the row is saved.
        BeanUtils.copyProperties(entity, table);
        appCommonProblemRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardAppCommonProblem(CardAppCommonProblemUpdateEntity entity) throws ServiceException {
        CardAppCommonProblemTable table = appCommonProblemRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // BeanUtils copies null request values as well, so any property sent as null overwrites
        // the stored value; an unknown id has already stopped with "info_not_found" above.
        BeanUtils.copyProperties(entity, table);
        appCommonProblemRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardAppCommonProblem(BaseDeleteEntities entity) throws ServiceException {
        List<CardAppCommonProblemTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            // Only the id is set on each stub because the batch delete identifies rows by entity
            // identity and needs no loaded state; ids are not checked for existence first.
            CardAppCommonProblemTable table = new CardAppCommonProblemTable();
            table.setId(id);
            tables.add(table);
        }
        appCommonProblemRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }
}
