/*
 * Manages the pool of physical card numbers. Imported numbers get status 1, and a verification
 * check sets status 2 when no application uses the number and 3 when one does. Numbers can also be
 * listed, paged, updated by id or deleted in batch. Status writes by card number go through
 * saveCardNumberStatus(String, Integer), which creates the row when the number is not yet stored,
 * while the id-based overload only updates existing rows. CardApplyMapper answers whether
 * applications use a number, the repository reads and writes single rows, and
 * UcardCardNumberMapper handles batch inserts and paging.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardNumberAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberVerifyEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardNumberTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.UcardCardNumberMapper;
import com.crm.ucard.dao.repository.UcardCardNumberRepository;
import com.crm.ucard.service.UcardNumberService;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 卡号接口实现类
 *
 */
@Service
public class UcardNumberServiceImpl implements UcardNumberService {

    private static final Logger log = LoggerFactory.getLogger(UcardNumberServiceImpl.class);

    @Autowired
    private CardApplyMapper cardApplyMapper;

    @Autowired
    private UcardCardNumberRepository cardNumberRepository;

    @Autowired
    private UcardCardNumberMapper cardNumberMapper;

    /**
     * 更新卡号状态
     *
     * @param cardNumber 卡号
     * @param status     状态
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveCardNumberStatus(String cardNumber, Integer status) throws ServiceException {
        // Upsert by card number: an existing row gets its status replaced and an unknown number
        // gets a new row, so repeated calls for the same number keep updating that row.
        UcardCardNumberTable cardNumberTable = cardNumberRepository.findByCardNumber(cardNumber);
        if (cardNumberTable == null) {
            cardNumberTable = new UcardCardNumberTable();
            cardNumberTable.setCardNumber(cardNumber);
        }
        cardNumberTable.setStatus(status);
        cardNumberRepository.save(cardNumberTable);
    }

    /**
     * 实体卡卡号核对
     *
     * @param entity 校验参数
     * @return 卡号已被使用返回错误，否则返回成功
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardNumberVerify(CardNumberVerifyEntity entity) throws ServiceException {
        // The number is trimmed before both the application lookup and the status write, so "
        // 1234" and "1234" are treated alike; a null card number throws here.
        CardApplyTable table = cardApplyMapper.cardNumberVerify(entity.getCardNumber().trim());
        if (table != null) {
            //已被使用：使用status=3，状态来表示卡号是否真实。显示的时候显示异常
            saveCardNumberStatus(table.getCardNumber(), 3);
            return BaseResultDto.error("该实体卡卡号已被使用。");
        }
        //未被使用：使用status=2，状态来表示卡号是否真实
        saveCardNumberStatus(entity.getCardNumber().trim(), 2);
        return BaseResultDto.success();
    }

    /**
     * 卡号导入
     * @param entityList 卡号
     * */
    @Override
    public BaseResultDto cardNumberImport(List<CardNumberAddEntity> entityList) throws ServiceException {
        // A null or empty list returns success before any query runs.
        if (CollectionUtils.isEmpty(entityList)){
            return BaseResultDto.success();
        }
        //排重
        List<UcardCardNumberTable> tables = cardNumberRepository.findAll();
        //所有已使用的申请卡号
        List<String> numberList = cardApplyMapper.queryAllUsedCardNumber();
        List<UcardCardNumberTable> tableList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tables)){
            // Drops input numbers already in the pool; the whole pool is loaded and searched with
            // List.contains, so each input number is compared against every stored one.
            List<String> cardNumbers = tables.stream().map(UcardCardNumberTable::getCardNumber).collect(Collectors.toList());
            entityList = entityList.stream().filter(entity -> !cardNumbers.contains(entity.getCardNumber())).collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(numberList)){
            // Next, drops numbers already taken by a card application.
            entityList = entityList.stream().filter(entity -> !numberList.contains(entity.getCardNumber())).collect(Collectors.toList());
        }
        // Removes repeats within the input itself, keeping the first. Example: with input A, B, B,
        // C, where A is in the pool and C is used by an application, one new row is made, for B,
        // with status 1.
        Set<String> seenNumbers = new HashSet<>();
        entityList.forEach(entity -> {
            if (!seenNumbers.add(entity.getCardNumber())) {
                return;
            }
            UcardCardNumberTable table = new UcardCardNumberTable();
            table.setCardNumber(entity.getCardNumber());
            table.setStatus(1);
            tableList.add(table);
        });
        if (CollectionUtils.isNotEmpty(tableList)){
            // Inserts in chunks from ListSplitUtil, one batchSave per chunk. This method declares
            // no transaction, so unless the caller supplies one, chunks saved before a failing one
            // are not rolled back.
            List<List<UcardCardNumberTable>> lists = ListSplitUtil.split(tableList);
            for (List<UcardCardNumberTable> list : lists) {
                cardNumberMapper.batchSave(list);
            }
        }
        return BaseResultDto.success();
    }


    @Override
    public ResultWithPagerDto<CardNumberDto> queryCardNumberList(CardNumberPageEntity entity) throws ServiceException {
        try {
            Integer count = cardNumberMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // A null or zero count returns the pager alone without the list query, and any failure
            // surfaces as card_number_list_error.
            if (null == count || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardNumberDto> dtos = cardNumberMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取卡号列表失败", e);
            throw ServiceException.exception("card_number_list_error");
        }
    }

    /**
     * 下拉列表
     * @param entity 列表参数
     * @return  返回列表结果
     * */
    @Override
    public BaseResultDto<List<CardNumberDto>> queryCardNumberDropdown(CardNumberPageEntity entity) throws ServiceException {
        // Clears the page value on the caller's own entity, changing it in place, before reusing
        // the same list query as the paged search.
        entity.setPage(null);
        List<CardNumberDto> dtos = cardNumberMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    /**
     * 卡号状态更新
     *
     * @param entity 更新参数
     * @return 是否更新成功
     */
    @Override
    public BaseResultDto saveCardNumberStatus(CardNumberUpdateEntity entity) throws ServiceException {
        // Updates by primary key only: unlike the card-number overload it never creates a row, and
        // it returns info_not_found for an unknown id.
        UcardCardNumberTable table = cardNumberRepository.findOne(entity.getId());
        if (table == null) {
            return BaseResultDto.error("info_not_found");
        }
        table.setStatus(entity.getStatus());
        cardNumberRepository.save(table);
        return BaseResultDto.success();
    }

    /**
     * 卡号删除
     * @param entity 删除列表参数
     * @return 是否删除成功
     * */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardNumber(BaseDeleteEntities entity) {
        // Rows carrying only the id are enough for deleteInBatch to remove them in one batched
        // delete.
        List<UcardCardNumberTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            UcardCardNumberTable table = new UcardCardNumberTable();
            table.setId(id);
            tables.add(table);
        }
        cardNumberRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }


}
