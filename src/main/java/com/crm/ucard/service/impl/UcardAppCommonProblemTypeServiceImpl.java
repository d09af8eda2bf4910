/*
 * Manages app common-problem types: paged listing, add, update, batch delete and a per-language
 * dropdown. Listing goes through the query mapper, which counts first and fetches a page only when
 * rows exist, while lookups and writes go through the repository. Add and update keep one rule,
 * that a language may hold a given type only once, checked with findFirstByLanguageAndType before
 * saving. Each write method runs in a transaction that rolls back on any exception, checked ones
 * included.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemTypeDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeDropdown;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeUpdateEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardAppCommonProblemTypeTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardAppCommonProblemTypeMapper;
import com.crm.ucard.dao.repository.CardAppCommonProblemTypeRepository;
import com.crm.ucard.service.UcardAppCommonProblemTypeService;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardAppCommonProblemTypeServiceImpl implements UcardAppCommonProblemTypeService {
    private static final Logger log = LoggerFactory.getLogger(UcardAppCommonProblemTypeServiceImpl.class);

    @Autowired
    private CardAppCommonProblemTypeMapper cardAppCommonProblemTypeMapper;

    @Autowired
    private CardAppCommonProblemTypeRepository cardAppCommonProblemTypeRepository;

    @Override
    public ResultWithPagerDto<CardAppCommonProblemTypeDto> getCardAppCommonProblemTypePageList(CardAppCommonProblemTypePageEntity entity) throws ServiceException {
        try {
            // Counting first lets an empty result skip the page query, and the same count feeds
            // PageDto so the pager totals match the filter used for the rows.
            Integer count = cardAppCommonProblemTypeMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardAppCommonProblemTypeDto> dtos = cardAppCommonProblemTypeMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取app常见问题类型列表失败",e);
            throw ServiceException.exception("app_common_problem_type_list_error");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto addCardAppCommonProblemType(CardAppCommonProblemTypeAddEntity entity) throws ServiceException {
        // A hit means the language already has this type, so the add is refused with an error
        // result rather than an exception; nothing has been written yet.
        CardAppCommonProblemTypeTable typeTable = cardAppCommonProblemTypeRepository.findFirstByLanguageAndType(entity.getLanguage(), entity.getType());
        if (typeTable != null) {
            return BaseResultDto.error("该语言已存在该问题类型");
        }
        CardAppCommonProblemTypeTable table = new CardAppCommonProblemTypeTable();
        // Copies every same-named property from the request onto the new row, nulls included.
        BeanUtils.copyProperties(entity, table);
        cardAppCommonProblemTypeRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardAppCommonProblemType(CardAppCommonProblemTypeUpdateEntity entity) throws ServiceException {
        // The clash check runs before the existence check, so an unknown id whose language and
        // type match another row gets the error result rather than info_not_found.
        CardAppCommonProblemTypeTable typeTable = cardAppCommonProblemTypeRepository.findFirstByLanguageAndType(entity.getLanguage(), entity.getType());
        // Only another record with the same language and type is a conflict
        if (typeTable != null && !typeTable.getId().equals(entity.getId())) {
            return BaseResultDto.error("该语言已存在该问题类型");
        }
        // Loads the stored row so properties the request lacks keep their values; any shared
        // property is still overwritten, nulls included.
        CardAppCommonProblemTypeTable table = cardAppCommonProblemTypeRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        BeanUtils.copyProperties(entity, table);
        cardAppCommonProblemTypeRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardAppCommonProblemType(BaseDeleteEntities entity) throws ServiceException {
        // Builds id-only rows because deleteInBatch removes entities by identifier in one
        // statement without loading them; ids 3 and 8 give two stub rows and one batch delete.
        List<CardAppCommonProblemTypeTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardAppCommonProblemTypeTable table = new CardAppCommonProblemTypeTable();
            table.setId(id);
            tables.add(table);
        }
        cardAppCommonProblemTypeRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto cardAppCommonProblemTypeDropdown(CardAppCommonProblemTypeDropdown entity) throws ServiceException {
        List<CardAppCommonProblemTypeTable> tables = cardAppCommonProblemTypeRepository.findAllByLanguage(entity.getLanguage());
        // A language with no types yields a success result with no data rather than an empty list.
        if (CollectionUtils.isEmpty(tables)) {
            return BaseResultDto.success();
        }
        List<CardAppCommonProblemTypeDto> dtos = Lists.newArrayList();
        for (CardAppCommonProblemTypeTable table : tables) {
            CardAppCommonProblemTypeDto dto = new CardAppCommonProblemTypeDto();
            // Converts each row to the DTO by matching property names.
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return BaseResultDto.success(dtos);
    }
}
