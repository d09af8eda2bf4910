/*
 * Manages app privacy-policy records: paged listing through the query mapper, and add, update and
 * batch delete through the repository. Records are keyed by type as well as id: add reuses the
 * existing row for a type, so posting the same type twice replaces that policy instead of creating
 * a second one. Each write method is transactional and rolls back on any exception.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppPrivacyPolicyDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyUpdateEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardAppPrivacyPolicyTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardAppPrivacyPolicyMapper;
import com.crm.ucard.dao.repository.CardAppPrivacyPolicyRepository;
import com.crm.ucard.service.UcardAppPrivacyPolicyService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardAppPrivacyPolicyServiceImpl implements UcardAppPrivacyPolicyService {

    private static final Logger log = LoggerFactory.getLogger(UcardAppPrivacyPolicyServiceImpl.class);

    @Autowired
    private CardAppPrivacyPolicyMapper appPrivacyPolicyMapper;

    @Autowired
    private CardAppPrivacyPolicyRepository appPrivacyPolicyRepository;

    @Override
    public ResultWithPagerDto<CardAppPrivacyPolicyDto> getCardAppPrivacyPolicyPageList(CardAppPrivacyPolicyPageEntity entity) throws ServiceException {
        try {
            // The count gates the page query: a null or non-positive count returns the pager alone
            // without running pageList.
            Integer count = appPrivacyPolicyMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardAppPrivacyPolicyDto> dtos = appPrivacyPolicyMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            // Failures are logged and rethrown under the privacy-policy list error key.
            log.error("获取app隐私政策列表失败", e);
            throw ServiceException.exception("app_privacy_policy_list_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto addCardAppPrivacyPolicy(CardAppPrivacyPolicyAddEntity entity) throws ServiceException {
        // Acts as an upsert by type: an existing row for the type is overwritten in place,
        // otherwise a new row is created.
        CardAppPrivacyPolicyTable table = appPrivacyPolicyRepository.findFirstByType(entity.getType());
        if (table == null) {
            table = new CardAppPrivacyPolicyTable();
        }
        // Every same-named property, nulls included, is copied onto the row before saving.
        BeanUtils.copyProperties(entity, table);
        appPrivacyPolicyRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardAppPrivacyPolicy(CardAppPrivacyPolicyUpdateEntity entity) throws ServiceException {
        CardAppPrivacyPolicyTable table = appPrivacyPolicyRepository.findFirstById(entity.getId());
        // A stored row whose type differs from the requested one makes the update throw, so an
        // update cannot move a record to another type; a row of type 1 updated with type 2 fails.
        // The stored type must be non-null for this check.
        if (table != null && !table.getType().equals(entity.getType())) {
            throw ServiceException.exception("该类型已存在");
        }
        // When no row has the id, a fresh row receives the copied request and is saved.
        if (table == null) {
            table = new CardAppPrivacyPolicyTable();
        }
        BeanUtils.copyProperties(entity, table);
        appPrivacyPolicyRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardAppPrivacyPolicy(BaseDeleteEntities entity) throws ServiceException {
        // Id-only stubs let deleteInBatch remove all requested rows in one statement without
        // loading them.
        List<CardAppPrivacyPolicyTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardAppPrivacyPolicyTable table = new CardAppPrivacyPolicyTable();
            table.setId(id);
            tables.add(table);
        }
        appPrivacyPolicyRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }
}
