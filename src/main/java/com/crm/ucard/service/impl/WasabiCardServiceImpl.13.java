package com.crm.ucard.service.impl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAccountInfoDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardInfoQueryDto;
import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardkycStatusDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAccountDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardVerifyGoogleCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardIdTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardNumberTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GoogleAuthenticatorUtil;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.CardAvailableBankCitiesMapper;
import com.crm.ucard.dao.mapper.CardIdTypeConfigMapper;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.mapper.CardOperateMapper;
import com.crm.ucard.dao.mapper.CardRechargeOrderMapper;
import com.crm.ucard.dao.mapper.CardTransacOrderMapper;
import com.crm.ucard.dao.mapper.CardWalletRecordMapper;
import com.crm.ucard.dao.mapper.UcardCardMapper;
import com.crm.ucard.dao.mapper.UcardCardNumberMapper;
import com.crm.ucard.dao.repository.CardIdTypeConfigRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardTypeConfigRepository;
import com.crm.ucard.dao.repository.UcardCardNumberRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.service.WasabiCardService;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;
    @Autowired
    private UcardWalletRepository ucardWalletRepository;
    @Autowired
    private CardApplyMapper cardApplyMapper;
    @Autowired
    private CardWalletRecordMapper walletRecordMapper;
    @Autowired
    private CardOperateMapper operateMapper;
    @Autowired
    private CardKycStatusMapper kycStatusMapper;
    @Autowired
    private CardTypeConfigRepository cardTypeConfigRepository;
    @Autowired
    private CardIdTypeConfigMapper cardIdTypeConfigMapper;
    @Autowired
    private CardIdTypeConfigRepository cardIdTypeConfigRepository;
    @Autowired
    private UcardCardMapper cardMapper;
    @Autowired
    private CardAvailableBankCitiesMapper bankCitiesMapper;
    @Autowired
    private Environment environment;
    @Autowired
    private CardRechargeOrderMapper rechargeOrderMapper;
    @Autowired
    private CardTransacOrderMapper cardTransacOrderMapper;
    @Autowired
    private UcardCardNumberRepository cardNumberRepository;
    @Autowired
    private UcardCardNumberMapper cardNumberMapper;


    @Override
    public BaseResultDto<List<CardkycStatusDto>> merchantKycListExport(CardKycStatusPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<CardkycStatusDto> dtos = kycStatusMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardApplyDto>> cardApplyListExport(CardApplyPageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardApplyDto> cardlist = cardApplyMapper.pageList(entity);
        return BaseResultDto.success(cardlist);
    }

    @Override
    public BaseResultDto<List<UcardCardDto>> cardListExport(CardPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<UcardCardDto> cardlist = cardMapper.pageList(entity);
        return BaseResultDto.success(cardlist);
    }

    @Override
    public BaseResultDto<List<CardTransacOrderDto>> cardTransacRecordExport(CardTransacOrderPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<CardTransacOrderDto> dtos = cardTransacOrderMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardRechargeOrderDto>> cardRechargeListExport(CardRechargePageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardRechargeOrderDto> dtos = rechargeOrderMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardWalletRecordDto>> cardWalletRecordExport(CardWalletRecordPageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardWalletRecordDto> dtos = walletRecordMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardOperateDto>> cardOperateRecordExport(CardOperatePageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardOperateDto> dtos = operateMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardTypeConfig(CardTypeConfigUpdateEntity entity) throws ServiceException {
        CardTypeConfigTable table = new CardTypeConfigTable();
        BeanUtils.copyProperties(entity, table);
        table.setIsContact(true);
        CardTypeConfigTable configTable = cardTypeConfigRepository.findByCardTypeId(entity.getCardTypeId());
        if (configTable != null) {
            table.setId(configTable.getId());
            table.setModifyTime(new Date());
        } else {
            table.setAddTime(new Date());
        }
        cardTypeConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(CardIdTypeConfigPageEntity entity)
            throws ServiceException {
        try {
            Integer count = cardIdTypeConfigMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) return ResultWithPagerDto.success(pageDto);

            List<CardIdTypeConfigDto> dtos = cardIdTypeConfigMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取证件类型配置列表失败", e);
            throw new ServiceException("获取证件类型配置列表失败");
        }
    }

    @Override
    public BaseResultDto batchAddCardIdTypeConfig(List<CardIdTypeConfigAddEntity> entitys) throws ServiceException {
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
        BeanUtils.copyProperties(entity, table);
        cardIdTypeConfigRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto deleteCardIdTypeConfig(BaseDeleteEntities entity) throws ServiceException {
        List<CardIdTypeConfigTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardIdTypeConfigTable table = new CardIdTypeConfigTable();
            table.setId(id);
            tables.add(table);
        }
        cardIdTypeConfigRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto cardQueryCvv(CardVerifyGoogleCodeEntity entity) throws ServiceException {
        // 校验谷歌验证码
        validateGoogleAuthenticatorCode(entity);

        UcardCardTable table = cardRepository.findOne(entity.getId());
        if (table == null) return BaseResultDto.error("info_not_found");

        return BaseResultDto.success("success", table.getCvv());
    }

    @Override
    public void validateGoogleAuthenticatorCode(CardVerifyGoogleCodeEntity entity) throws ServiceException {
        // 仅在 prod 环境下校验
        for (int i = 0; i < environment.getActiveProfiles().length; i++) {
            if (!environment.getActiveProfiles()[i].equals("prod")) continue;

            if (entity.getVerified() == null || !entity.getVerified().equals(1))
                throw ServiceException.exception("google_secret_not_bind_error");
            if (Strings.isNullOrEmpty(entity.getSecretKey()))
                throw ServiceException.exception("google_secret_not_exist_error");

            // 对比谷歌验证码
            Boolean result = entity.getGaCode() != null && GoogleAuthenticatorUtil.verifyCode(entity.getSecretKey(), entity.getGaCode());
            if (!result) throw ServiceException.exception("google_captcha_error");
            break;
        }
    }

    @Override
    public BaseResultDto queryCardInfoByCardNumber(CardInfoQueryEntity entity) throws ServiceException {
        CardInfoQueryDto dto = cardMapper.cardInfoQuery(entity);
        return BaseResultDto.success(dto);
    }

    @Override
    public BaseResultDto cardNumberImport(List<CardNumberAddEntity> entityList) throws ServiceException {
        if (CollectionUtils.isEmpty(entityList)) return BaseResultDto.success();
        List<UcardCardNumberTable> tables = cardNumberRepository.findAll();
        List<String> numberList = cardApplyMapper.queryAllUsedCardNumber();
        List<UcardCardNumberTable> tableList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tables)) {
            List<String> cardNumbers = tables.stream().map(UcardCardNumberTable::getCardNumber).collect(Collectors.toList());
            entityList = entityList.stream().filter(entity -> !cardNumbers.contains(entity.getCardNumber())).collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(numberList)) {
            entityList = entityList.stream().filter(entity -> !numberList.contains(entity.getCardNumber())).collect(Collectors.toList());
        }
        entityList.forEach(entity -> {
            UcardCardNumberTable table = new UcardCardNumberTable();
            table.setCardNumber(entity.getCardNumber());
            table.setStatus(1);
            tableList.add(table);
        });
        if (CollectionUtils.isNotEmpty(tableList)) {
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
            if (count == null || count <= 0) return ResultWithPagerDto.success(pageDto);

            List<CardNumberDto> dtos = cardNumberMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取卡号列表失败", e);
            throw new ServiceException("获取卡号列表失败");
        }
    }

    @Override
    public BaseResultDto<CardNumberDto> queryCardNumberDropdown(CardNumberPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<CardNumberDto> dtos = cardNumberMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto saveCardNumberStatus(CardNumberUpdateEntity entity) throws ServiceException {
        UcardCardNumberTable table = cardNumberRepository.findOne(entity.getId());
        if (table == null) return BaseResultDto.error("info_not_found");
        table.setStatus(entity.getStatus());
        cardNumberRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto deleteCardNumber(BaseDeleteEntities entity) {
        List<UcardCardNumberTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            UcardCardNumberTable table = new UcardCardNumberTable();
            table.setId(id);
            tables.add(table);
        }
        cardNumberRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto<CardBankCitiesDto> queryBankCities(CardBankCitiesEntity entity) throws ServiceException {
        List<CardBankCitiesDto> dtos = bankCitiesMapper.queryAllByCountryAndPayoutCurrency(entity.getCountry(), entity.getPayoutCurrency());
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto cardAccountDropdown(CardAccountDropdownEntity entity) throws ServiceException {
        List<CardAccountInfoDto> dtos = new ArrayList<>();
        Long cId = entity.getCId();
        CardMerchantUserTable userTable = merchantUsereRepository.findByCId(cId);
        if (userTable == null) return BaseResultDto.success(dtos);
        // 查询卡钱包
        UcardWalletTable walletTable = ucardWalletRepository.getFirstByCId(cId);
        if (walletTable != null) {
            CardAccountInfoDto dto = new CardAccountInfoDto();
            dto.setType("2");
            dto.setBalance(walletTable.getBalance());
            dto.setCardNumber(String.valueOf(walletTable.getId()));
            dtos.add(dto);
        }
        // 查询用户名下的卡及余额
        List<UcardCardTable> cardTables = cardMapper.findAllByUniqueId(userTable.getUniqueId());
        if (CollectionUtils.isNotEmpty(cardTables)) {
            for (UcardCardTable table : cardTables) {
                CardAccountInfoDto dto = new CardAccountInfoDto();
                WasabiBalanceInfoEntity infoEntity = new WasabiBalanceInfoEntity();
                infoEntity.setCardNo(table.getCardNo());
                try {
                    WasabiBalanceInfoDto infoDto = (WasabiBalanceInfoDto) getBalanceInfo(infoEntity).getData();
                    dto.setType("1");
                    dto.setBalance(infoDto.getAmount());
                    dto.setCardNumber(table.getCardNumber());
                    dtos.add(dto);
                } catch (ServiceException e) {
                    log.error("全球速汇获取账户信息失败 - cardNumber{} ", table.getCardNumber(), e);
                }
            }
        }
        return BaseResultDto.success(dtos);
    }

}
