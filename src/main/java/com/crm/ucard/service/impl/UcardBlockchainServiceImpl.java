/*
 * Two kinds of configuration records are kept here: per-blockchain settings and currency-pair
 * exchange rates. Each kind has a paged list, an add, an update and a delete. Paged lists and
 * dropdowns read through the MyBatis-style mappers, while existence checks, saves and deletes go
 * through the repositories. Adds and updates check that the record is unique first, then copy the
 * request's fields onto a table object and save it. getRate looks up an enabled rate row for a
 * currency pair, or the reciprocal of the reverse pair's row, and getRateAmount multiplies an
 * amount by that rate.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainRateConfigDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigUpdateEntity;
import com.crm.rely.backend.core.enums.CardBlockchainEnum;
import com.crm.rely.backend.core.pojo.table.ucard.CardBlockchainConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardBlockchainRateConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardBlockchainConfigMapper;
import com.crm.ucard.dao.mapper.CardBlockchainRateConfigMapper;
import com.crm.ucard.dao.repository.CardBlockchainConfigRepository;
import com.crm.ucard.dao.repository.CardBlockchainRateConfigRepository;
import com.crm.ucard.service.UcardBlockchainService;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardBlockchainServiceImpl implements UcardBlockchainService {

    private static final Logger log = LoggerFactory.getLogger(UcardBlockchainServiceImpl.class);

    @Autowired
    private CardBlockchainConfigMapper blockchainConfigMapper;
    @Autowired
    private CardBlockchainConfigRepository blockchainConfigRepository;
    @Autowired
    private CardBlockchainRateConfigMapper blockchainRateConfigMapper;
    @Autowired
    private CardBlockchainRateConfigRepository blockchainRateConfigRepository;

    /**
     * Runs the count query first and builds the pager from it, so the page query only runs when
     * there is something to show. Any failure in either query is logged and replaced by a
     * ServiceException with key blockchain_config_list_error, so callers never see the original
     * exception type.
     */
    @Override
    public ResultWithPagerDto<CardBlockchainConfigDto> getCardBlockchainConfigPageList(CardBlockchainConfigPageEntity entity) throws ServiceException {
        Integer count;
        try{
            count = blockchainConfigMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // A null or zero count returns the pager with no rows and skips the second query.
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardBlockchainConfigDto> dtos = blockchainConfigMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        }catch (Exception e){
            log.error("获取区块链配置列表失败", e);
            throw ServiceException.exception("blockchain_config_list_error");
        }
    }

    @Override
    public BaseResultDto getCardBlockchainConfigDropdown(CardBlockchainConfigDropdownEntity entity) throws ServiceException {
        // The entity's uniqueId and type go to the mapper unchanged; no paging or error wrapping
        // is applied here.
        List<CardBlockchainConfigDto> dtos = blockchainConfigMapper.findAllByUniqueIdAndType(entity.getUniqueId(), entity.getType());
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<String>> getCardBlockchainDropdown() throws ServiceException {
        // Built from the CardBlockchainEnum helper, so this list needs no database access.
        List<String> list = CardBlockchainEnum.getAllBlockchains();
        return BaseResultDto.success(list);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto addCardBlockchainConfig(CardBlockchainConfigAddEntity entity) throws ServiceException {
        // The blockchain name must be unique among config rows; a duplicate is rejected before
        // anything is written. With rollbackFor = Exception.class, the checked ServiceException
        // also rolls back the transaction.
        boolean exist = blockchainConfigRepository.existsByBlockchain(entity.getBlockchain());
        if (exist) {
            throw ServiceException.exception("blockchain_config_exist_error");
        }
        CardBlockchainConfigTable table = new CardBlockchainConfigTable();
        BeanUtils.copyProperties(entity, table);
        blockchainConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardBlockchainConfig(CardBlockchainConfigUpdateEntity entity) throws ServiceException {
        CardBlockchainConfigTable table = blockchainConfigRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The duplicate check only runs when a non-empty new name differs from the stored one, so
        // saving a row under its own name does not collide with itself.
        if (StringUtils.isNotEmpty(entity.getBlockchain()) && !table.getBlockchain().equals(entity.getBlockchain())) {
            boolean exist = blockchainConfigRepository.existsByBlockchain(entity.getBlockchain());
            if (exist) {
                throw ServiceException.exception("blockchain_config_exist_error");
            }
        }
        // Spring's copyProperties copies every matching readable property, null values included,
        // onto the loaded row. The id copied from the entity equals the one used to load the row,
        // so save updates that row.
        BeanUtils.copyProperties(entity, table);
        blockchainConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardBlockchainConfig(BaseDeleteEntities entity) throws ServiceException {
        // Ids with no matching row are simply not in the result, and the call still succeeds if
        // none match.
        List<CardBlockchainConfigTable> tables = blockchainConfigRepository.findAllByIdIn(entity.getIds());
        if (tables != null) {
            blockchainConfigRepository.delete(tables);
        }
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CardBlockchainRateConfigDto> getCardBlockchainRateConfigPageList(CardBlockchainRateConfigPageEntity entity) throws ServiceException {
        Integer count;
        try {
            // Same count-then-page flow as the blockchain config list, with error key
            // blockchain_rate_config_list_error.
            count = blockchainRateConfigMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardBlockchainRateConfigDto> dtos = blockchainRateConfigMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取区块链汇率配置列表失败", e);
            throw ServiceException.exception("blockchain_rate_config_list_error");
        }
    }

    @Override
    public BaseResultDto addCardBlockchainRateConfig(CardBlockchainRateConfigAddEntity entity) throws ServiceException {
        //判断币种对是否存在
        existCurrency(entity.getCurrency(), entity.getConvertCurrency(), entity.getType());
        // Zero and negative rates are rejected, which keeps the division by the stored rate in
        // getRate from dividing by zero for rows added here.
        if (entity.getExchangeRate().compareTo(BigDecimal.ZERO) <= 0) {
            throw ServiceException.exception("blockchain_exchange_rate_error");
        }
        CardBlockchainRateConfigTable table = new CardBlockchainRateConfigTable();
        BeanUtils.copyProperties(entity, table);
        blockchainRateConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardBlockchainRateConfig(CardBlockchainRateConfigUpdateEntity entity) throws ServiceException {
        CardBlockchainRateConfigTable table = blockchainRateConfigRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The pair check is repeated only when currency, convertCurrency or type changed, so an
        // update that keeps the same key does not trip over its own row.
        if (!entity.getCurrency().equals(table.getCurrency())
                || !entity.getConvertCurrency().equals(table.getConvertCurrency())
                || !entity.getType().equals(table.getType())) {
            existCurrency(entity.getCurrency(), entity.getConvertCurrency(), entity.getType());
        }
        BeanUtils.copyProperties(entity, table);
        blockchainRateConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardBlockchainRateConfig(BaseDeleteEntities entity) throws ServiceException {
        List<CardBlockchainRateConfigTable> tables = blockchainRateConfigRepository.findAllByIdIn(entity.getIds());
        // A null or empty lookup result skips the repository call. Otherwise deleteInBatch removes
        // all the found rows in a single delete query. Either way the result is success.
        if (tables != null && tables.size() > 0) {
            blockchainRateConfigRepository.deleteInBatch(tables);
            return BaseResultDto.success();
        }
        return BaseResultDto.success();
    }

    /** 判断币种对是否存在 */
    private void existCurrency(String currency, String convertCurrency, String type) throws ServiceException {
        // Matches on all three fields at once. The type is a String here, while getRate takes an
        // Integer and converts it with String.valueOf.
        boolean bl = blockchainRateConfigRepository.existsByCurrencyAndConvertCurrencyAndType(currency, convertCurrency, type);
        if (bl) {
            throw ServiceException.exception("currency_exist_error");
        }
    }

    /**
     * Resolves the rate in up to two lookups, both limited to rows whose enable status is 1. The
     * direct row is stored with currency and convertCurrency swapped relative to the arguments,
     * and its rate is returned unchanged. If it is missing, the reverse row's rate is inverted. If
     * both are missing, the error key depends on type.
     */
    @Override
    public BigDecimal getRate(String currency, String convertCurrency, Integer type) throws ServiceException {
        // The null-type check comes before the same-currency shortcut, so even an identical pair
        // fails when type is null.
        if(type == null) {
            throw new ServiceException("system_error");
        }
        BigDecimal rate = null;
        //币种相同不需要转换
        if(currency.equals(convertCurrency)) {
            // Identical currencies return BigDecimal.ONE (scale 0) without touching the
            // repository.
            return BigDecimal.ONE;
        }
        //查询汇率(目标币种转换为当前币种的汇率)
        CardBlockchainRateConfigTable financeRateTable = blockchainRateConfigRepository.getByTypeAndCurrencyAndConvertCurrencyAndEnableStatus(String.valueOf(type), convertCurrency, currency,1);
        if (financeRateTable == null) {
            //查询反向汇率(当前币种转换为目标币种的汇率)
            financeRateTable = blockchainRateConfigRepository.getByTypeAndCurrencyAndConvertCurrencyAndEnableStatus(String.valueOf(type), currency, convertCurrency , 1);
            if (financeRateTable == null) {
                // Type 0 gets the deposit error key; every other type gets the withdraw key.
                if (type.equals(0)) {
                    throw new ServiceException("finance_deposit_rate_not_empty");
                }
                throw new ServiceException("finance_withdraw_rate_not_empty");
            }
            //1除以反向汇率得到汇率(类型0向上取整，其余向下取整)
            int roundingMode = BigDecimal.ROUND_DOWN;
            if(type.equals(0)) {
                roundingMode = BigDecimal.ROUND_UP;
            }
            // The rate is inverted to 10 decimal places. For example, a reverse rate of 3 gives
            // 0.3333333334 when type is 0 (rounded up) and 0.3333333333 for any other type
            // (rounded down).
            rate = BigDecimal.ONE.divide(financeRateTable.getExchangeRate(), 10, roundingMode);
        } else {
            rate = financeRateTable.getExchangeRate();
        }
        return rate;
    }

    @Override
    public BigDecimal getRateAmount(String currency, String transformCurrency, Integer type, BigDecimal amount) throws ServiceException {
        // A null amount is rejected before the rate lookup, so no repository query runs in that
        // case.
        if(amount == null) {
            throw ServiceException.exception("system_error");
        }
        BigDecimal rate = getRate(currency, transformCurrency, type);
        // The product is not rounded, and its scale is the sum of the two scales. For example,
        // 100.00 times 0.3333333334 gives 33.333333340000 (scale 12), while identical currencies
        // return the amount with its own scale.
        return amount.multiply(rate);
    }


}
