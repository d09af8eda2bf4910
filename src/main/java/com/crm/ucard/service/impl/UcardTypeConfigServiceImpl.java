/*
 * Validates and stores the fee and recharge settings for a card type, and offers paged listing,
 * batch insert, update and batch delete of ID-type configuration rows. The card-type update first
 * loads the card type, whose recharge bounds limit the requested amounts. It then checks each
 * supplied amount, finds or creates the config row keyed by card type id, and saves it in one
 * transaction that rolls back on any exception. ID-type configs use a mapper for counting, paging
 * and batch saving, and a repository for lookup, save and batch delete. validateDecimalPlaces is
 * the shared check that limits amounts to two decimal places.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeConfigUpdateEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardIdTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.BeanUtilPlus;
import com.crm.ucard.dao.mapper.CardIdTypeConfigMapper;
import com.crm.ucard.dao.repository.CardIdTypeConfigRepository;
import com.crm.ucard.dao.repository.CardTypeConfigRepository;
import com.crm.ucard.dao.repository.CardTypeRepository;
import com.crm.ucard.service.UcardTypeConfigService;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardTypeConfigServiceImpl implements UcardTypeConfigService {

    private static final Logger log = LoggerFactory.getLogger(UcardTypeConfigServiceImpl.class);

    @Autowired
    private CardTypeRepository cardTypeRepository;

    @Autowired
    private CardTypeConfigRepository cardTypeConfigRepository;

    @Autowired
    private CardIdTypeConfigMapper cardIdTypeConfigMapper;

    @Autowired
    private CardIdTypeConfigRepository cardIdTypeConfigRepository;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto updateCardTypeConfig(CardTypeConfigUpdateEntity entity) throws ServiceException {

        // 判断卡片类型是否存在
        CardTypeTable typeTable = cardTypeRepository.findByCardTypeId(entity.getCardTypeId());
        // An unknown card type id stops the update before any validation, because the type row
        // supplies the recharge bounds used below.
        if (typeTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Each amount is optional; a null value skips its checks entirely, so only the fields the
        // caller sends are validated.
        if (entity.getCardFee() != null) {
            if (entity.getCardFee().compareTo(BigDecimal.ZERO) < 0) {
                throw ServiceException.exception("卡片费用不能小于0");
            }
            validateDecimalPlaces(entity.getCardFee(), "cardFee", 2);
        }

        if (entity.getOriginalCardFee() != null) {
            if (entity.getOriginalCardFee().compareTo(BigDecimal.ZERO) < 0) {
                throw ServiceException.exception("原卡片费用不能小于0");
            }
            validateDecimalPlaces(entity.getOriginalCardFee(), "originalCardFee", 2);
        }

        // The requested minimum must lie inside the type's own range, with both ends allowed: with
        // type bounds 10 and 5000, a value of 5 fails, while 10 and 5000 pass.
        if (entity.getRechargeMinQuota() != null) {
            if (entity.getRechargeMinQuota().compareTo(typeTable.getRechargeMinQuota()) < 0) {
                throw ServiceException.exception("充值最小额度不能小于三方充值的最小额度");
            }
            if (entity.getRechargeMinQuota().compareTo(typeTable.getRechargeMaxQuota()) > 0) {
                throw ServiceException.exception("充值最小额度不能大于三方充值的最大额度");
            }
            validateDecimalPlaces(entity.getRechargeMinQuota(), "rechargeMinQuota", 2);
        }

        if (entity.getRechargeMaxQuota() != null) {
            if (entity.getRechargeMaxQuota().compareTo(typeTable.getRechargeMaxQuota()) > 0) {
                throw ServiceException.exception("充值最大额度不能大于三方充值的最大额度");
            }
            if (entity.getRechargeMaxQuota().compareTo(typeTable.getRechargeMinQuota()) < 0) {
                throw ServiceException.exception("充值最大额度不能小于三方充值的最小额度");
            }
            validateDecimalPlaces(entity.getRechargeMaxQuota(), "rechargeMaxQuota", 2);
        }

        // Min and max are compared with each other only when both arrive in the same request; a
        // lone value is checked against the type's bounds only, not against the other value
        // already stored.
        if (entity.getRechargeMaxQuota() != null && entity.getRechargeMinQuota() != null) {
            if (entity.getRechargeMaxQuota().compareTo(entity.getRechargeMinQuota()) < 0) {
                throw ServiceException.exception("充值最大额度不能小于充值最小额度");
            }
        }

        // 通过type id进行更新
        CardTypeConfigTable table = cardTypeConfigRepository.findByCardTypeId(entity.getCardTypeId());
        // A missing config row means first-time setup, so the row gets an add time; an existing
        // row gets a modify time instead.
        if (table == null) {
            table = new CardTypeConfigTable();
            table.setAddTime(new Date());
        } else {
            table.setModifyTime(new Date());
        }
        // Only the entity's non-null properties are copied, so fields left unset in the request
        // keep their stored values.
        BeanUtilPlus.copyPropertiesIgnoreNull(entity, table);
        // Set after the copy, so the flag is true after every save whatever the request held.
        table.setIsContact(true);
        cardTypeConfigRepository.save(table);

        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(CardIdTypeConfigPageEntity entity) throws ServiceException {
        try {
            // The count runs first so that an empty result skips the page query; a null or zero
            // count returns just the pager. Any exception from either query is logged and rethrown
            // under a fixed message key.
            Integer count = cardIdTypeConfigMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardIdTypeConfigDto> dtos = cardIdTypeConfigMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取证件类型配置列表失败", e);
            throw ServiceException.exception("card_id_type_config_list_error");
        }
    }

    @Override
    public BaseResultDto batchAddCardIdTypeConfig(List<CardIdTypeConfigAddEntity> entitys) throws ServiceException {
        // The list goes to the mapper as given, with no validation and no transaction annotation
        // on this method.
        cardIdTypeConfigMapper.batchSave(entitys);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardIdTypeConfig(CardIdTypeConfigUpdateEntity entity) throws ServiceException {
        CardIdTypeConfigTable table = cardIdTypeConfigRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Unlike the card-type update, Spring's copyProperties also copies nulls, so a field left
        // null in the request overwrites the stored value.
        BeanUtils.copyProperties(entity, table);
        cardIdTypeConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto deleteCardIdTypeConfig(BaseDeleteEntities entity) throws ServiceException {
        // Rows holding only an id are built so that the batch delete can match them by identity
        // without loading them first.
        List<CardIdTypeConfigTable> tables = Lists.newArrayList();

        for (Long id : entity.getIds()) {
            CardIdTypeConfigTable table = new CardIdTypeConfigTable();
            table.setId(id);
            tables.add(table);
        }
        cardIdTypeConfigRepository.deleteInBatch(tables);

        return BaseResultDto.success();
    }

    private void validateDecimalPlaces(BigDecimal amount, String fieldName, int maxDecimalPlaces) throws ServiceException {
        if (amount == null) {
            return;
        }
        // Trailing zeros are stripped before the digits are counted, so 12.500 counts as one place
        // and passes. toPlainString avoids exponent form, so 1E+2 becomes "100" with no dot.
        // Example: "3.145" has its dot at index 1 and length 5, giving 5 - 1 - 1 = 3 places, which
        // exceeds 2 and throws.
        String amountStr = amount.stripTrailingZeros().toPlainString();
        int decimalIndex = amountStr.indexOf(".");
        if (decimalIndex != -1) {
            int decimalPlaces = amountStr.length() - decimalIndex - 1;
            if (decimalPlaces > maxDecimalPlaces) {
                throw new ServiceException(fieldName + "小数位数不能超过" + maxDecimalPlaces + "位");
            }
        }
    }
}
