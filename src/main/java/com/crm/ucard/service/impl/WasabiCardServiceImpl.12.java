package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.file.CustomFileDto;
import com.crm.rely.backend.core.dto.ucard.CardKycSingleStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberVerifyEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionDeleteEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardPhotoUploadManuallyEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeDefaultAmountEntity;
import com.crm.rely.backend.core.entity.ucard.CardScanUploadEntity;
import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.pojo.table.CustomFileTable;
import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardPermissionTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.mapper.CardMerchantUserMapper;
import com.crm.ucard.dao.mapper.CardOperateMapper;
import com.crm.ucard.dao.mapper.CardPermissionMapper;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardPermissionRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CustomKycImageRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.CustomFileRepository;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.WasabiCommonUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Card service: permission rules for who may get a card, operation logs, KYC detail,
 * default-amount recharge on activation and merchant user photo uploads.
 */
@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;
    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;
    @Autowired
    private CardOperateRepository cardOperateRepository;
    @Autowired
    private CardApplyMapper cardApplyMapper;
    @Autowired
    private CardPermissionRepository permissionRepository;
    @Autowired
    private CardPermissionMapper permissionMapper;
    @Autowired
    private CardOperateMapper operateMapper;
    @Autowired
    private CardKycStatusMapper kycStatusMapper;
    @Autowired
    private CustomKycImageRepository customKycImageRepository;
    @Autowired
    private CustomFileRepository customFileRepository;
    @Autowired
    private CardMerchantUserMapper cardMerchantUserMapper;

    @Override
    public BaseResultDto addPermission(CardPermissionAddEntity entity) throws ServiceException {
        // At least one of the six rule fields must be set. Only the three regex fields are checked
        // for syntax; the list fields are stored as given.
        if (StringUtils.isEmpty(entity.getCIdRegexp())
                && StringUtils.isEmpty(entity.getEmailRegexp())
                && StringUtils.isEmpty(entity.getPhoneRegexp())
                && StringUtils.isEmpty(entity.getCountryCodes())
                && StringUtils.isEmpty(entity.getStateEnNames())
                && StringUtils.isEmpty(entity.getCityEnNames())) {
            throw new ServiceException("权限规则不能全部为空");
        }

        if (StringUtils.isNotEmpty(entity.getCIdRegexp()) && !isValidRegexpFormat(entity.getCIdRegexp())) {
            throw new ServiceException("CID正则表达式格式不正确");
        }

        if (StringUtils.isNotEmpty(entity.getEmailRegexp()) && !isValidRegexpFormat(entity.getEmailRegexp())) {
            throw new ServiceException("邮箱正则表达式格式不正确");
        }

        if (StringUtils.isNotEmpty(entity.getPhoneRegexp()) && !isValidRegexpFormat(entity.getPhoneRegexp())) {
            throw new ServiceException("手机号码正则表达式格式不正确");
        }

        CardPermissionTable table = new CardPermissionTable();
        BeanUtils.copyProperties(entity, table);
        permissionRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updatePermission(CardPermissionUpdateEntity entity) throws ServiceException {
        CardPermissionTable table = permissionRepository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Other fields in the request are applied only when the enable status changes; a request
        // with the same status saves nothing and still reports success.
        if (table.getEnableStatus().equals(entity.getEnableStatus())) {
            return BaseResultDto.success();
        }
        BeanUtils.copyProperties(entity, table);
        permissionRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto deletePermission(CardPermissionDeleteEntity entity) throws ServiceException {
        permissionRepository.delete(entity.getId());
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CardPermissionDto> queryPermissionPageList(CardPermissionPageEntity entity) throws ServiceException {
        try {
            Integer count = permissionMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // A null or zero count returns the page info with no rows and skips the page query.
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardPermissionDto> dtos = permissionMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("卡权限分页查询失败", e);
            throw new ServiceException("卡权限分页查询失败");
        }
    }

    @Override
    public BaseResultDto permissionVerify(CustomInfoEntity entity) throws ServiceException {
        // Only rules with enable status 1 count. One matching rule grants permission, and no
        // enabled rules means no permission.
        List<CardPermissionTable> tables = permissionRepository.findByEnableStatus(1);
        if (CollectionUtils.isEmpty(tables)) {
            return BaseResultDto.success(false);
        }
        for (CardPermissionTable table : tables) {
            if (matchData(table, entity)) {
                return BaseResultDto.success(true);
            }
        }
        return BaseResultDto.success(false);
    }

    /**
     * 匹配数据
     *
     * @param table      权限表
     * @param customInfo 客户资料表
     * @return 是否匹配
     */
    public boolean matchData(CardPermissionTable table, CustomInfoEntity customInfo) {
        // Rules are ANDed: each non-empty rule field must match and empty fields are skipped. A
        // rule with every field empty would match every customer, which is why addPermission
        // rejects it.
        boolean match = true;
        if (StringUtils.isNotEmpty(table.getCIdRegexp())) {
            // Pattern.matches needs the whole value to match, so a CID rule "12" does not match
            // CID 123; write "12.*" for a prefix.
            match = Pattern.matches(table.getCIdRegexp(), customInfo.getCId().toString());
        }
        if (match && StringUtils.isNotEmpty(table.getEmailRegexp())) {
            match = Pattern.matches(table.getEmailRegexp(), customInfo.getEmail());
        }
        if (match && StringUtils.isNotEmpty(table.getPhoneRegexp())) {
            match = Pattern.matches(table.getPhoneRegexp(), customInfo.getPhone());
        }
        if (match && StringUtils.isNotEmpty(table.getCountryCodes())) {
            match = matchListField(StringUtils.trim(customInfo.getCountry()), table.getCountryCodes());
        }
        if (match && StringUtils.isNotEmpty(table.getStateEnNames())) {
            match = matchListField(StringUtils.trim(customInfo.getState()), table.getStateEnNames());
        }
        if (match && StringUtils.isNotEmpty(table.getCityEnNames())) {
            match = matchListField(StringUtils.trim(customInfo.getCity()), table.getCityEnNames());
        }
        return match;
    }

    /**
     * Exact, case-sensitive match of the trimmed customer value against a comma list. "US, CA,,GB"
     * becomes [US, CA, GB], so "CA" matches and "ca" does not. A null customer value never
     * matches.
     */
    private boolean matchListField(String value, String listStr) {
        if (value == null || listStr == null) {
            return false;
        }
        List<String> items;
        if (listStr.contains(",")) {
            items = Arrays.stream(listStr.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotEmpty)
                    .collect(Collectors.toList());
        } else {
            items = Collections.singletonList(listStr.trim());
        }
        return items.contains(value);
    }

    @Override
    public ResultWithPagerDto<CardOperateDto> queryOperatePageList(CardOperatePageEntity entity) throws ServiceException {
        try {
            // The end date is passed through DateUtil.operationDay with 1 before both the count
            // and the page query, so both use the same bound. This changes the caller's entity.
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = operateMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardOperateDto> dtos = operateMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("操作记录分页查询失败", e);
            throw new ServiceException("操作记录分页查询失败");
        }
    }

    @Override
    public BaseResultDto kycStatusSingle(SingleLongEntity entity) throws ServiceException {
        CardKycSingleStatusDto dto = kycStatusMapper.getKycApproveById(entity.getId());
        if (dto == null) {
            throw ServiceException.exception("info_not_found");
        }
        dto.setInfoName(CustomInfoUtil.getNameByCountry(dto.getInfoFirstName(),
                dto.getInfoLastName(), dto.getMiddle(), dto.getCountry()));
        // 卡kyc资料
        List<CustomFileDto> cardFiles = new ArrayList<>();
        // Card KYC files are listed in the order back, front, hold. Empty URLs are left out.
        if (StringUtils.isNotEmpty(dto.getIdBackUrl())) {
            CustomFileDto backDto = new CustomFileDto();
            backDto.setPath(dto.getIdBackUrl());
            cardFiles.add(backDto);
        }
        if (StringUtils.isNotEmpty(dto.getIdFrontUrl())) {
            CustomFileDto frontDto = new CustomFileDto();
            frontDto.setPath(dto.getIdFrontUrl());
            cardFiles.add(frontDto);
        }
        if (StringUtils.isNotEmpty(dto.getIdHoldUrl())) {
            CustomFileDto holdDto = new CustomFileDto();
            holdDto.setPath(dto.getIdHoldUrl());
            cardFiles.add(holdDto);
        }
        dto.setCardFiles(cardFiles);
        dto.setCardName(CustomInfoUtil.getNameByCountry(dto.getFirstName(),
                null, dto.getLastName(), dto.getCountry()));
        // kyc资料
        List<CustomFileDto> kycFiles = new ArrayList<>();
        // Images are looked up by the external user id from the KYC record, while the base files
        // below use the custom id.
        List<CustomKycImageTable> imagefiles = customKycImageRepository.findByExternalUserId(dto.getExternalUserId());
        if (CollectionUtils.isNotEmpty(imagefiles)) {
            for (CustomKycImageTable fileTable : imagefiles) {
                CustomFileDto fileDto = new CustomFileDto();
                fileDto.setPath(fileTable.getFileUrl());
                fileDto.setType(fileTable.getType());
                kycFiles.add(fileDto);
            }
        }
        dto.setKycFiles(kycFiles);
        // 基础资料
        List<CustomFileDto> infoFiles = new ArrayList<>();
        List<CustomFileTable> fileTables = customFileRepository.getAllByCustomId(dto.getCustomId());
        for (CustomFileTable fileTable : fileTables) {
            CustomFileDto fileDto = new CustomFileDto();
            BeanUtils.copyProperties(fileTable, fileDto);
            infoFiles.add(fileDto);
        }
        dto.setInfoFiles(infoFiles);
        return BaseResultDto.success(dto);
    }

    @Override
    public BaseResultDto rechargeDefaultAmount(CardRechargeDefaultAmountEntity entity) throws Exception {
        UcardCardTable table = cardRepository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // An already activated card is rejected before the config lookup or any remote call.
        if ("success".equals(table.getStatus())) {
            throw ServiceException.exception("卡片已激活成功！");
        }
        // The default amount comes from this config value and must parse as a decimal at the
        // BigDecimal call below, or the method throws after the duplicate checks.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("WASABI_CARD_RECHARGE_AMOUNT");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // A type "1" order still processing blocks a second deposit for the same card.
        CardRechargeOrderTable rechargeOrderTable = rechargeOrderRepository
                .getFirstByCardNoAndStatusAndRechargeType(table.getCardNo(), "processing", "1");
        if (rechargeOrderTable != null) {
            return BaseResultDto.error("卡片充值处理中！");
        }
        CardRechargeOrderTable cardRechargeOrderTable = rechargeOrderRepository
                .getFirstByCardNoAndStatusAndRechargeType(table.getCardNo(), "success", "1");
        // An earlier successful type "1" order activates the card without another deposit.
        if (cardRechargeOrderTable != null) {
            table.setStatus("success");
            table.setModifyTime(new Date());
            cardRepository.save(table);
            sendActivateCardSuccessEmail(table);
            return BaseResultDto.success("卡片已充值默认金额成功！");
        } else {
            WasabiConfig config = getWasabiConfig();
            // 充值默认金额
            WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
            depositEntity.setCardNo(table.getCardNo());
            // Each call creates a new merchant order number, so retrying after a failed remote
            // call does not reuse the earlier one.
            depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            depositEntity.setAmount(new BigDecimal(sysConfigTable.getValue()));
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(),
                    JSON.toJSONString(depositEntity), config);
            // The response signature is checked against the configured public key before the body
            // is parsed.
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<WasabiDepositDto>>() {
                    });
            if (!resultData.isSuccess()) {
                log.error("WASABICARD_CARD_RECHARGE ：充值默认金额异常！");
                return BaseResultDto.error(resultData.getMsg());
            } else {
                // The order and the type 9 operation record are saved whenever the call succeeds,
                // even if the deposit status is not yet "success". A later pending order then hits
                // the processing check above.
                WasabiDepositDto depositDto = resultData.getData();
                // 充值订单详情
                CardRechargeOrderTable orderTable = new CardRechargeOrderTable();
                BeanUtils.copyProperties(depositDto, orderTable);
                orderTable.setReceivedCurrency("USD");
                orderTable.setCurrency("USD");
                orderTable.setFee(BigDecimal.ZERO);
                orderTable.setApproveStatus(2);
                orderTable.setUniqueId(table.getUniqueId());
                orderTable.setTransactionTime(DateUtil.formatTimestamp(depositDto.getTransactionTime()));
                orderTable.setAddTime(new Date());
                orderTable.setRechargeType("1");
                orderTable.setCardNumber(table.getCardNumber());
                rechargeOrderRepository.save(orderTable);
                // 充值默认金额操作记录
                CardOperateTable cardOperateTable = new CardOperateTable();
                cardOperateTable.setCardNo(table.getCardNo());
                cardOperateTable.setOperateUser(null);
                cardOperateTable.setOperateType(9);
                cardOperateTable.setStatus("success");
                cardOperateTable.setAddTime(new Date());
                cardOperateTable.setUniqueId(table.getUniqueId());
                cardOperateRepository.save(cardOperateTable);
                // 处理成功跟新卡片状态
                if ("success".equals(depositDto.getStatus())) {
                    table.setStatus("success");
                    table.setModifyTime(new Date());
                    cardRepository.save(table);
                    sendActivateCardSuccessEmail(table);
                }
            }
            return BaseResultDto.success();
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardNumberVerify(CardNumberVerifyEntity entity) throws ServiceException {
        // The lookup uses the trimmed number. The free-number case at status 2 stores the number
        // as sent, untrimmed. The taken case at status 3 stores the number from the existing
        // record.
        CardApplyTable table = cardApplyMapper.cardNumberVerify(entity.getCardNumber().trim());
        if (table != null) {
            this.saveCardNumberStatus(table.getCardNumber(), 3);
            return BaseResultDto.error("该实体卡卡号已被使用。");
        }
        this.saveCardNumberStatus(entity.getCardNumber(), 2);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto uploadCardPhotoManually(CardPhotoUploadManuallyEntity entity) throws ServiceException {
        CardMerchantUserTable table = merchantUsereRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Toggles the photo flag: 1 becomes null, and null or any other value becomes 1.
        if (table.getPhotoStatus() != null && table.getPhotoStatus() == 1) {
            table.setPhotoStatus(null);
        } else {
            table.setPhotoStatus(1);
        }
        merchantUsereRepository.save(table);
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(17);
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(table.getUniqueId());
        cardOperateRepository.save(operateTable);
        // The email goes out only when the flag was switched on, after the user and operation
        // records (type 17) are saved.
        if (table.getPhotoStatus() != null && table.getPhotoStatus() == 1) {
            sendUserUploadPhotoEmail(table);
        }
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto scanUpload(CardScanUploadEntity entity) throws ServiceException {
        CardMerchantUserTable table = merchantUsereRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Type must be front, back or hold. Any other value changes no URL, but the record is
        // still saved and the push is still sent.
        switch (entity.getType()) {
            case "front":
                table.setIdFrontUrl(entity.getPath());
                break;

            case "back":
                table.setIdBackUrl(entity.getPath());
                break;

            case "hold":
                table.setIdHoldUrl(entity.getPath());
                break;

            default:
                break;
        }
        merchantUsereRepository.save(table);
        // The push carries the updated URLs and is tagged "card".
        CardWebSocketEntity webSocketEntity = new CardWebSocketEntity();
        BeanUtils.copyProperties(table, webSocketEntity);
        webSocketEntity.setType("card");
        pushMessage(webSocketEntity);
        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto<List<MerchantUserDto>> merchantUserListExport(MerchantUserPageEntity entity) throws ServiceException {
        // The page is cleared before calling the same pageList query used for paging. This changes
        // the caller's entity.
        entity.setPage(null);
        List<MerchantUserDto> dtos = cardMerchantUserMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

}
