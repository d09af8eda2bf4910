/*
 * Connects the CRM to an external card provider's HTTP API and mirrors the results in local
 * tables. Most remote operations follow the same steps. They load the provider settings through
 * getUcardConfig and may take a rate-limiter permit. They wrap the request as JSON through
 * PayouCardUtil.initCommonRequest, post it with UcardCommonUtil and parse the reply into
 * UcardBaseResponse. A reply whose success flag is false becomes an error result carrying the
 * provider message. Successful replies are usually persisted through repositories, while paged
 * screens read through mapper count-then-page queries. Recharges and transfers debit the customer
 * balance in CustomInfoTable, and a recharge status of "2" credits it back. Card applications are
 * polled through delayed JMS messages, and provider notifications are re-checked against the
 * provider's own query endpoint before local rows change.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyProgressDto;
import com.crm.rely.backend.core.dto.ucard.CardBalanceDto;
import com.crm.rely.backend.core.dto.ucard.CardCountryDto;
import com.crm.rely.backend.core.dto.ucard.CardFreezeDto;
import com.crm.rely.backend.core.dto.ucard.CardFreezeNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeEstimateDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderListDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderListDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.CardVerify3DSNotifyDto;
import com.crm.rely.backend.core.dto.ucard.GlobalExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderInfoDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderListDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferBankDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferNotifyDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferSubmitNotifyDto;
import com.crm.rely.backend.core.dto.ucard.KycNotifyDto;
import com.crm.rely.backend.core.dto.ucard.KycStatusDto;
import com.crm.rely.backend.core.dto.ucard.MerchantAccountDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardBaseResponse;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.ucard.UcardResultDto;
import com.crm.rely.backend.core.entity.ucard.CardActivateEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardBalanceEntity;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperateEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeEstimateEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeRecordQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPayeeEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPayerEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPaymentEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPaymentPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalSubmitDisputeEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalTransferOrderEntity;
import com.crm.rely.backend.core.entity.ucard.KycAttachmentUploadEntity;
import com.crm.rely.backend.core.entity.ucard.KycEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalPayerPayeeTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalPaymentOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalSubmitTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycAttachmentTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.ucard.config.UcardConfig;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.CardCountryMapper;
import com.crm.ucard.dao.mapper.CardGlobalPaymentOrderMapper;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.mapper.CardMerchantUserMapper;
import com.crm.ucard.dao.mapper.CardRechargeOrderMapper;
import com.crm.ucard.dao.mapper.CardTransacOrderMapper;
import com.crm.ucard.dao.mapper.CardTypeMapper;
import com.crm.ucard.dao.mapper.UcardCardMapper;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardGlobalPayerPayeeRepository;
import com.crm.ucard.dao.repository.CardGlobalPaymentOrderRepository;
import com.crm.ucard.dao.repository.CardGlobalSubmitRepository;
import com.crm.ucard.dao.repository.CardKycAttachmentRepository;
import com.crm.ucard.dao.repository.CardKycStatusRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.CardTypeRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.SysUcardConfigService;
import com.crm.ucard.service.UcardService;
import com.crm.ucard.util.PayouCardUtil;
import com.crm.ucard.util.RateLimiterUtil;
import com.crm.ucard.util.UcardCommonUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean. Apart from the injected collaborators and the upload root it keeps no
 * fields, so concurrent requests share only the rate limiter, the message queue and the database
 * rows.
 */
@Service
public class UcardServiceImpl implements UcardService {

    private static final Logger log = LoggerFactory.getLogger(UcardServiceImpl.class);

    /**
     * Supplies the UCARD_CARD row that getUcardConfig parses on every public remote call.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Read only in getCardTypePageList, for the WASABI_CARD_APPLY_AMOUNT fallback card fee.
     */
    @Autowired
    private SysUcardConfigService sysUcardConfigService;

    /**
     * Used only through getMessage, which resolves codes in the caller's locale.
     */
    @Autowired
    private MessageSource messageSource; // 注入消息源

    /**
     * Throttles outbound calls, keyed by each method's own name. Each method passes its own figure
     * (10, 5, 2 or 1), whose exact meaning is set inside RateLimiterUtil. A false return is always
     * turned into a ServiceException.
     */
    @Autowired
    private RateLimiterUtil rateLimiterUtil;

    /**
     * Card application rows looked up by orderNo. applyCard writes them with status "0" and
     * queryApplyProgress overwrites them with provider data.
     */
    @Autowired
    private CardApplyRepository cardApplyRepository;

    /**
     * Issued cards, found by cardNo or by uniqueId plus cardTypeId. Both status and freezeStatus
     * are held as strings such as "-1", "0", "1" and "2".
     */
    @Autowired
    private UcardCardRepository cardRepository;

    /**
     * Receives one row per activation request that activateCard sends successfully.
     */
    @Autowired
    private CardActivateRepository cardActivateRepository;

    /**
     * Recharge orders, found by merchantOrderNo. rechargeCard fills that field with the order
     * number returned by the provider.
     */
    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;

    /**
     * Merchant users. cId links a user to the CRM customer whose balance is debited, and uniqueId
     * is the key that the provider and the other tables use.
     */
    @Autowired
    private CardMerchantUserRepository merchantUsereRepository;

    /**
     * Receives a row per successful KYC attachment upload, stamped with the provider response
     * code.
     */
    @Autowired
    private CardKycAttachmentRepository kycAttachmentRepository;

    /**
     * One KYC status row per uniqueId and cardTypeId. Status 1 blocks resubmission as in progress
     * and status 2 blocks it as already verified.
     */
    @Autowired
    private CardKycStatusRepository kycStatusRepository;

    /**
     * Log of card operations keyed by operateType: 1 for password reset, 2 for freeze, 3 for
     * unfreeze. The field shares its name with its type.
     */
    @Autowired
    private CardOperateRepository CardOperateRepository;

    /**
     * Transfer orders keyed by the provider order number. Their string status is compared by
     * queryOrderResult and by the transfer notify handlers.
     */
    @Autowired
    private CardGlobalPaymentOrderRepository globalPaymentOrderRepository;

    /**
     * Stores one payer/payee snapshot per transfer order, keyed by the same order number.
     */
    @Autowired
    private CardGlobalPayerPayeeRepository globalPayerPayeeRepository;

    /**
     * Dispute submissions, with the info and file lists stored as JSON text.
     */
    @Autowired
    private CardGlobalSubmitRepository globalSubmitRepository;

    /**
     * Card type rows. getCardTypes rebuilds category 1, and queryApplyProgress reads the type to
     * pick a new card's first status.
     */
    @Autowired
    private CardTypeRepository cardTypeRepository;

    /**
     * Transaction records. queryOrderInfo uses originTradeNo to avoid inserting a provider record
     * that is already stored.
     */
    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;

    /**
     * The mappers below serve the paged screens. Each countList and pageList pair receives the
     * same filter entity, and the count always runs first.
     */
    @Autowired
    private CardTypeMapper cardTypeMapper;

    @Autowired
    private CardMerchantUserMapper cardMerchantUserMapper;

    @Autowired
    private CardKycStatusMapper cardKycStatusMapper;

    @Autowired
    private CardApplyMapper cardApplyMapper;

    @Autowired
    private UcardCardMapper cardMapper;

    @Autowired
    private CardRechargeOrderMapper rechargeOrderMapper;

    @Autowired
    private CardTransacOrderMapper cardTransacOrderMapper;

    @Autowired
    private CardGlobalPaymentOrderMapper globalPaymentOrderMapper;

    @Autowired
    private CardCountryMapper cardCountryMapper;

    /**
     * Holds the customer balance that rechargeCard and transfer debit, and that a recharge status
     * of "2" credits back.
     */
    @Autowired
    private CustomInfoRepository customInfoRepository;

    /**
     * Sends the delayed UCARD_CARD_APPLY_PROGRESS messages that callbackCardApplyProgress
     * consumes.
     */
    @Autowired
    private MqSendService mqSendService;

    /**
     * Root directory for local copies of uploaded files, defaulting to ./upload. uploadFile writes
     * under its /ucard subfolder.
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    /**
     * Resolves a message code with no arguments in the locale bound to the current thread.
     */
    private String getMessage(String code) throws ServiceException {
        return messageSource.getMessage(code, null, LocaleContextHolder.getLocale());
    }

    /**
     * Parses the UCARD_CARD system config into UcardConfig on each call, so a changed API address
     * or endpoint path applies on the next request. Most methods call this before their try block,
     * so a missing row reaches the caller as system_error rather than as the method's own failure
     * text.
     */
    public UcardConfig getUcardConfig() throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("UCARD_CARD");
        // Without the config row no remote call can be built, so the method stops here.
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // The stored value must be JSON matching UcardConfig. Its apiUrl is joined with each
        // endpoint path used below.
        UcardConfig ucardConfig = JSON.parseObject(sysConfigTable.getValue(), UcardConfig.class);
        return ucardConfig;
    }

    /**
     * Counts first and returns an empty page when the count is null or zero, skipping both the row
     * query and the fee config lookup. Any failure, including a missing fee config, is logged and
     * replaced by one generic ServiceException.
     */
    @Override
    public ResultWithPagerDto<CardTypeDto> getCardTypePageList(CardTypePageEntity entity) throws ServiceException {
        try {
            Integer count = cardTypeMapper.countList(entity);
            // PageDto.format derives the paging block from the filter entity and the total, so it
            // is built even for an empty result.
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                // The empty result carries only the paging block, with no rows attached.
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<CardTypeDto> cardlist = cardTypeMapper.pageList(entity);
            // 如果没有特殊配置，使用全局配置
            SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("WASABI_CARD_APPLY_AMOUNT");
            // The fallback fee is required only once there are rows to fill, so an empty listing
            // works even without this config.
            if (sysUcardConfigTable == null) {
                throw ServiceException.exception("system_error");
            }

            // A non-numeric config value throws NumberFormatException here, which the catch turns
            // into the generic failure.
            BigDecimal cardFee = new BigDecimal(sysUcardConfigTable.getValue());
            // Only null fees are replaced and an explicit zero stays. Example: config "5" with row
            // fees [null, 2, 0] gives [5, 2, 0].
            cardlist.forEach(cardTypeDto -> {
                if (cardTypeDto.getCardFee() == null) {
                    cardTypeDto.setCardFee(cardFee);
                }
            });
            return ResultWithPagerDto.success(pageDto, cardlist);
        } catch (Exception e) {
            log.error("获取卡片类型分页列表失败", e);
            throw new ServiceException("获取卡片类型分页列表失败");
        }
    }

    /**
     * Refreshes the category 1 card types from the provider. After throttling, it signs an empty
     * request, verifies the reply signature and replaces the stored rows. Because the method is
     * transactional, the delete and the batch save commit together, so a failed save restores the
     * old list.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getCardTypes() throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "getCardTypes";
        try {
            // The throttling exception is raised inside the try, so callers see the generic update
            // failure message rather than the rate-limit text.
            if (!rateLimiterUtil.tryAcquire(apiName, 10)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            String paramStr = PayouCardUtil.initCommonRequest(null, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getCardTypesUrl(), paramStr);
            // A reply whose signature check fails is rejected before parsing and leaves the stored
            // types untouched. This is the only method in the class that checks the signature.
            if (!PayouCardUtil.verifySignature(ucardConfig, response)) {
                return BaseResultDto.error("system_error");
            }
            // The anonymous TypeReference keeps the generic list type, so each data element parses
            // as a CardTypeDto.
            UcardBaseResponse<List<CardTypeDto>> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<List<CardTypeDto>>>() {
            });
            // A provider failure returns early, before the delete, so the current types survive.
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            // 第一步：删除库中该类别的现有卡片类型数据
            cardTypeRepository.deleteByCardCategory(1);
            // 第二步：构建新的卡片类型实体列表
            List<CardTypeDto> list = baseResponse.getData();
            // Rows are built in the provider's order.
            List<CardTypeTable> tables = new ArrayList<>();
            for (CardTypeDto cardTypeDto : list) {
                CardTypeTable table = new CardTypeTable();
                // BeanUtils copies every property with a matching name, id included. The next step
                // enables only provider type id 3, so ids 1, 3 and 5 are stored with enableStatus
                // 0, 1 and 0.
                BeanUtils.copyProperties(cardTypeDto, table);
                // 设置启用状态
                table.setEnableStatus(3L == cardTypeDto.getId() ? 1 : 0);
                // Every row goes into category 1, the same category deleted above, so the sync
                // fully replaces that category and leaves the others alone.
                table.setCardCategory(1);
                tables.add(table);
            }
            // 第三步：批量保存新数据
            cardTypeRepository.save(tables);

            // The provider's response code is returned as the result data.
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("更新卡片类型列表失败", e);
            throw new ServiceException("更新卡片类型列表失败");
        }
    }

    /**
     * Local paged merchant users: counts, returns an empty page on a null or zero count, and
     * otherwise returns the page rows.
     */
    @Override
    public ResultWithPagerDto<MerchantUserDto> getMerchantUserPageList(MerchantUserPageEntity entity) throws ServiceException {
        try {
            Integer count = cardMerchantUserMapper.countList(entity);
            // The paging block is built from the raw count before the empty check, so a null count
            // reaches PageDto.format as is.
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<MerchantUserDto> pagelist = cardMerchantUserMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, pagelist);
        } catch (Exception e) {
            log.error("获取商户用户分页列表失败", e);
            throw new ServiceException("获取商户用户分页列表失败");
        }
    }

    /**
     * Reads merchant account data straight from the provider with an empty signed body. Nothing is
     * stored locally, and the throttle uses a figure of 5.
     */
    @Override
    public BaseResultDto<List<MerchantAccountDto>> queryMerchantAccount() throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "queryMerchantAccount";
        try {
            if (!rateLimiterUtil.tryAcquire(apiName, 5)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            String paramStr = PayouCardUtil.initCommonRequest(null, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getMerchantAccountUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<List<MerchantAccountDto>> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<List<MerchantAccountDto>>>() {
            });
            // A provider failure becomes an error result, not an exception. Only local or
            // transport failures reach the catch.
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("商户账户查询失败", e);
            throw new ServiceException("商户账户查询失败");
        }
    }

    /**
     * Registers a CRM customer with the provider. Duplicate cId, email and mobile within the given
     * card category are rejected from local data before throttling. Those rejections therefore use
     * no permit and make no remote call. On success a local user row is kept and the generated
     * uniqueId is returned.
     */
    @Override
    public BaseResultDto registerMerchantUser(MerchantUserEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "registerMerchantUser";
        // 查询用户是否注册
        CardMerchantUserTable ctable = merchantUsereRepository.findByCIdAndCardCategory(entity.getCId(), entity.getCardCategory());
        // An existing row for this customer and category ends the call with an error result rather
        // than an exception.
        if (ctable != null) {
            return BaseResultDto.error("用户已注册");
        }
        // 检查邮箱是否已注册
        CardMerchantUserTable etable = merchantUsereRepository.getByEmailAndCardCategory(entity.getEmail(), entity.getCardCategory());
        if (etable != null) {
            return BaseResultDto.error("邮箱已注册");
        }
        // 检查手机号是否已注册
        CardMerchantUserTable ptable = merchantUsereRepository.getByMobileAndCardCategory(entity.getMobile(), entity.getCardCategory());
        if (ptable != null) {
            return BaseResultDto.error("手机号已注册");
        }

        try {
            // This throttle is raised inside the try, so callers get the generic registration
            // failure text.
            if (!rateLimiterUtil.tryAcquire(apiName, 2)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            entity.setUniqueId(UUID.randomUUID().toString().replace("-", ""));
            // The uniqueId just assigned is a random UUID without dashes, 32 hex characters. Later
            // calls find the user by this value.
            Long cId = entity.getCId();
            // cId is cleared so it is left out of the JSON sent to the provider, then put back on
            // the local row after copying.
            entity.setCId(null);
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getMerchantUserRegisterUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            // A provider rejection returns before any local insert, so the duplicate checks above
            // stay accurate.
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardMerchantUserTable table = new CardMerchantUserTable();
            BeanUtils.copyProperties(entity, table);
            table.setCId(cId);
            table.setAddTime(new Date());
            // The stored category is always 1, whatever category the duplicate checks above used.
            table.setCardCategory(1);
            merchantUsereRepository.save(table);
            // The new uniqueId is returned as the result data for the caller to keep.
            return BaseResultDto.success("success", entity.getUniqueId());
        } catch (Exception e) {
            log.error("商户用户注册失败", e);
            throw new ServiceException("商户用户注册失败");
        }
    }

    /**
     * Pushes edited user details to the provider and then to the local row. An email or mobile
     * match counts as a conflict only when it belongs to another uniqueId, so saving a user with
     * unchanged contact details passes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateMerchantUser(MerchantUserEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "updateMerchantUser";
        // 检查邮箱是否已注册
        CardMerchantUserTable etable = merchantUsereRepository.getByEmailAndCardCategory(entity.getEmail(), entity.getCardCategory());
        // entity.getUniqueId() is dereferenced whenever a matching row exists, so callers must
        // send it.
        if (etable != null && !entity.getUniqueId().equals(etable.getUniqueId())) {
            return BaseResultDto.error("邮箱已存在");
        }
        // 检查手机号是否已注册
        CardMerchantUserTable ptable = merchantUsereRepository.getByMobileAndCardCategory(entity.getMobile(), entity.getCardCategory());
        if (ptable != null && !entity.getUniqueId().equals(ptable.getUniqueId())) {
            return BaseResultDto.error("手机号已存在");
        }
        try {
            // Throttling happens after the local conflict checks, so conflicts are reported
            // without using a permit.
            if (!rateLimiterUtil.tryAcquire(apiName, 2)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getMerchantUserUpdateUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            // Spring BeanUtils copies every readable property, nulls included, so fields left
            // empty in the request overwrite stored values. A row must exist for the given
            // uniqueId.
            CardMerchantUserTable table = merchantUsereRepository.findByUniqueId(entity.getUniqueId());
            BeanUtils.copyProperties(entity, table);
            table.setModifyTime(new Date());
            merchantUsereRepository.save(table);
            // Returns 0 as the result data.
            return BaseResultDto.success(0);
        } catch (Exception e) {
            log.error("商户用户信息更新失败", e);
            throw new ServiceException("商户用户信息更新失败");
        }
    }

    /**
     * Local paged KYC status list using the same count-then-page steps.
     */
    @Override
    public ResultWithPagerDto<CardKycStatusDto> getKycPageList(CardKycStatusPageEntity entity) throws ServiceException {
        try {
            Integer count = cardKycStatusMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<CardKycStatusDto> dtos = cardKycStatusMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取卡片类型分页列表失败", e);
            throw new ServiceException("获取卡片类型分页列表失败");
        }
    }

    /**
     * Sends one KYC attachment with the tightest throttle figure (1). On success it keeps a local
     * row carrying the provider's response code, which is also returned.
     */
    @Override
    public BaseResultDto uploadKycAttachment(KycAttachmentUploadEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "uploadKycAttachment";
        try {
            if (!rateLimiterUtil.tryAcquire(apiName, 1)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getKycAttachmentUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardKycAttachmentTable table = new CardKycAttachmentTable();
            BeanUtils.copyProperties(entity, table);
            // The provider code is the only reply field kept; everything else on the row comes
            // from the request.
            table.setCode(baseResponse.getCode());
            table.setAddTime(new Date());
            kycAttachmentRepository.save(table);
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("商户用户KYC附件上传失败", e);
            throw new ServiceException("商户用户KYC附件上传失败");
        }
    }

    /**
     * Submits KYC for a user and card type. An existing row with status 1 (in progress) or 2
     * (verified) is rejected before any throttling or remote call. Any other status lets the user
     * resubmit and reuses that row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto submitKyc(KycEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "submitKyc";
        CardKycStatusTable table = kycStatusRepository.findByUniqueIdAndCardTypeId(entity.getUniqueId(), entity.getCardTypeId());
        // The null checks come first because the status comparison unboxes the stored value.
        if (null != table && 1 == table.getStatus()) {
            throw new ServiceException("卡片类型正在认证中");
        }
        if (null != table && 2 == table.getStatus()) {
            throw new ServiceException("卡片类型已认证");
        }
        try {
            // The throttle sits inside the try, so a rejection here surfaces as the generic KYC
            // failure message.
            if (!rateLimiterUtil.tryAcquire(apiName, 2)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getKycSubmitUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            // A row is created only on first submission. A resubmission keeps its original fields
            // and addTime and changes only status and modifyTime.
            if (null == table) {
                table = new CardKycStatusTable();
                BeanUtils.copyProperties(entity, table);
                table.setAddTime(new Date());
            }
            // Status 1 is written locally as soon as the provider accepts. Further submissions are
            // then blocked until queryKycStatus or handleKycNotify records another status.
            table.setStatus(1);
            table.setModifyTime(new Date());
            kycStatusRepository.save(table);
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("提交KYC认证失败", e);
            throw new ServiceException("提交KYC认证失败");
        }
    }

    /**
     * Reads KYC status from the provider and copies a changed status onto the existing local row.
     * Throttling runs outside the try, so its message reaches the caller unchanged.
     * ServiceExceptions are rethrown as they are, and other errors are wrapped.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<KycStatusDto> queryKycStatus(KycEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "queryKycStatus";
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 5)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getKycStatusUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<KycStatusDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<KycStatusDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            KycStatusDto dto = baseResponse.getData();
            // The local row is looked up only after a successful reply. A missing row is not
            // created, so a query never starts a KYC record.
            CardKycStatusTable table = kycStatusRepository.findByUniqueIdAndCardTypeId(entity.getUniqueId(), entity.getCardTypeId());
            if (table != null && dto.getStatus() != table.getStatus()) {
                table.setStatus(dto.getStatus());
                table.setStatusDesc(dto.getStatusDesc());
                table.setModifyTime(new Date());
                kycStatusRepository.save(table);
            }
            // The provider's DTO is returned whether or not the local row changed.
            return BaseResultDto.success(dto);
        } catch (ServiceException e) {
            log.error("查询KYC状态失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("查询KYC状态异常", e);
            throw new ServiceException("查询KYC状态失败，请稍后重试");
        }
    }

    /**
     * Applies for a card and schedules progress polling. An existing card for this uniqueId and
     * card type blocks the call, and there is no throttle. Errors inside the try are logged and
     * returned as a plain error result rather than thrown.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto applyCard(CardApplyEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        // Only issued cards are checked here, not pending applications in the application table.
        UcardCardTable cardTable = cardRepository.findByUniqueIdAndCardTypeId(entity.getUniqueId(), entity.getCardTypeId());
        if (null != cardTable) {
            throw new ServiceException("卡片已申请");
        }
        try {
            // 构建请求参数
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getCardApplyUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardApplyDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardApplyDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardApplyDto dto = baseResponse.getData();
            // The application row copies the request and takes the provider orderNo, which is the
            // key every later poll uses.
            CardApplyTable table = new CardApplyTable();
            BeanUtils.copyProperties(entity, table);
            table.setOrderNo(dto.getOrderNo());
            // Status "0" marks the application as pending. callbackCardApplyProgress polls only
            // rows still at "0".
            table.setStatus("0");
            table.setAddTime(new Date());
            cardApplyRepository.save(table);
            // Six messages carry the same payload with rising third arguments. Read as
            // milliseconds, these are 3 min, 10 min, 1 h, 3 h, 10 h and 24 h. Once a poll moves
            // the stored status off "0", the remaining messages do nothing.
            mqSendService.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 180000L);
            mqSendService.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 600000L);
            mqSendService.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 3600000L);
            mqSendService.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 10800000L);
            mqSendService.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 36000000L);
            mqSendService.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 86400000L);
            // The provider's response code is the result data. The caller does not get the order
            // number from this return.
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("申请卡片失败", e);
            return BaseResultDto.error();
        }
    }

    /**
     * Consumes UCARD_CARD_APPLY_PROGRESS messages. The payload supplies only its orderNo: the row
     * is reloaded, so the status inside the message, always "0" when sent, decides nothing.
     * Unparseable payloads and unknown orders are logged and dropped without retry.
     */
    @JmsListener(destination = "UCARD_CARD_APPLY_PROGRESS")
    @Transactional(rollbackFor = Exception.class)
    public void callbackCardApplyProgress(String content) throws ServiceException {
        log.info(String.format("UCARD_CARD_APPLY_PROGRESS,content:%s", content));
        CardApplyTable applyTable = JSON.parseObject(content, CardApplyTable.class);
        if (null == applyTable) {
            log.error("UCARD_CARD_APPLY_PROGRESS,applyTable is null");
            return;
        }
        //通过订单信息出查询库中是否有记录
        CardApplyTable table = cardApplyRepository.getByOrderNo(applyTable.getOrderNo());
        //如果找不到记录，则返回失败
        if (null == table) {
            log.error("UCARD_CARD_APPLY_PROGRESS,table is null");
            return;
        }
        // Only pending rows are polled. queryApplyProgress is called through this, so Spring's
        // proxy is bypassed and it runs inside this listener's transaction. Its result, including
        // a provider error, is discarded, and the next scheduled message is the only retry.
        if ("0".equals(table.getStatus())) {
            CardApplyProgressEntity entity = new CardApplyProgressEntity();
            entity.setHolderMerchantOrderNo(table.getOrderNo());
            this.queryApplyProgress(entity);
        }

    }

    /**
     * Fetches application progress and copies it onto the stored application. On the first move to
     * status "1" it also creates the card row. A row must exist for holderMerchantOrderNo.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto queryApplyProgress(CardApplyProgressEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getCardStatusUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardApplyProgressDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardApplyProgressDto>>() {
            });
            // A provider failure leaves the application untouched, so it stays at "0" and later
            // messages poll it again.
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardApplyProgressDto dto = baseResponse.getData();
            CardApplyTable table = cardApplyRepository.findByOrderNo(entity.getHolderMerchantOrderNo());
            // The old status is saved before copyProperties overwrites it. Without it, a repeated
            // poll of an approved order could not be told from the first one and would insert a
            // second card.
            String oldStatus = table.getStatus();
            BeanUtils.copyProperties(dto, table);
            table.setModifyTime(new Date());
            cardApplyRepository.save(table);
            if ("1".equals(dto.getStatus()) && !"1".equals(oldStatus)) {
                UcardCardTable cardTable = new UcardCardTable();
                // The card starts as a copy of the application. Clearing id makes the save insert
                // a new card row instead of reusing the application's id.
                BeanUtils.copyProperties(table, cardTable);
                cardTable.setId(null);
                CardTypeTable cardTypeTable = cardTypeRepository.findByCardTypeId(table.getCardTypeId());
                // Card types with type "0" or "2" start active at "1". Any other type starts at
                // "-1" and waits for activateCard. Example: type "1" gives "-1".
                if (!"0".equals(cardTypeTable.getType()) && !"2".equals(cardTypeTable.getType())) {
                    cardTable.setStatus("-1");
                } else {
                    cardTable.setStatus("1");
                }
                // freezeStatus "1" is the normal, unfrozen state, the same code that freezeCard
                // and unfreezeCard test.
                cardTable.setFreezeStatus("1");
                cardTable.setAddTime(new Date());
                cardRepository.save(cardTable);
            }
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("查询开卡进度失败", e);
            throw new ServiceException("查询开卡进度失败");
        }
    }

    /**
     * Local paged applications. The end date is moved one day forward with DateUtil.operationDay
     * before counting. The entity itself is changed, so reusing it would shift the date again.
     */
    @Override
    public ResultWithPagerDto<CardApplyDto> getCardApplyPageList(CardApplyPageEntity entity) throws ServiceException {
        try {
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = cardApplyMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<CardApplyDto> cardlist = cardApplyMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, cardlist);
        } catch (Exception e) {
            log.error("获取卡片申请分页列表失败", e);
            throw new ServiceException("获取卡片申请分页列表失败");
        }
    }

    /**
     * Local paged cards using the same count-then-page steps.
     */
    @Override
    public ResultWithPagerDto<UcardCardDto> getCardPageList(CardPageEntity entity) throws ServiceException {
        try {
            Integer count = cardMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<UcardCardDto> cardlist = cardMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, cardlist);
        } catch (Exception e) {
            log.error("获取卡片分页列表失败", e);
            throw new ServiceException("获取卡片分页列表失败");
        }
    }

    /**
     * Activates a card with the provider and stores the returned status on the card. The
     * already-active check throws inside the try, so the caller gets the generic activation
     * failure rather than the specific text.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<CardActivateDto> activateCard(CardActivateEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            UcardCardTable table = cardRepository.findByCardNo(entity.getCardNo());
            // Status "1" means active. Both "-1" from queryApplyProgress and any other stored
            // value are let through.
            if ("1".equals(table.getStatus())) {
                throw new ServiceException("该卡片已激活");
            }
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getActivateCardUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardActivateDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardActivateDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            // Each accepted activation request is logged in its own table, whatever status the
            // provider returns.
            CardActivateTable activatTable = new CardActivateTable();
            BeanUtils.copyProperties(entity, activatTable);
            activatTable.setAddTime(new Date());
            cardActivateRepository.save(activatTable);
            //设置卡片状态
            table.setStatus(String.valueOf(baseResponse.getData().getStatus()));
            // The status just set is the provider's status as a string. A returned 0 becomes "0",
            // the pending state that handleCardActivate later resolves.
            table.setModifyTime(new Date());
            cardRepository.save(table);
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("银行卡激活失败", e);
            throw new ServiceException("银行卡激活失败");
        }
    }

    /**
     * Read-only fee and amount estimate for a recharge, with nothing stored. Throttling sits
     * outside the try, so its message is kept.
     */
    @Override
    public BaseResultDto<CardRechargeEstimateDto> queryRechargeEstimate(CardRechargeEstimateEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "queryRechargeEstimate";
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 5)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        try {
            // 构建请求参数
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getRechargeEstimateUrl(), paramStr);

            // 解析响应
            UcardBaseResponse<CardRechargeEstimateDto> baseResponse = JSON.parseObject(response,
                    new TypeReference<UcardBaseResponse<CardRechargeEstimateDto>>() {
                    });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (ServiceException e) {
            log.error("查询充值预估失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("查询充值预估异常", e);
            throw new ServiceException("查询充值预估失败，请稍后重试");
        }
    }

    /**
     * Recharges a card from the customer's CRM balance. It checks the balance first, treating a
     * null balance as 0, then throttles, generates an order number and sends the request. After
     * provider success, the order is stored and the balance debited in the same transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<CardRechargeDto> rechargeCard(CardRechargeEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "rechargeCard";
        //查询余额
        CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(entity.getUniqueId());
        // The user row must exist for the uniqueId, and its cId must match a customer row, before
        // any amount check.
        CustomInfoTable customTable = customInfoRepository.findFirstByCId(userTable.getCId());
        BigDecimal balance = null == customTable.getBalance() ? new BigDecimal(0) : customTable.getBalance();
        // Equal amounts pass. A balance of 100 with an amount of 100 proceeds, while 100.01 is
        // refused before any remote call.
        if (balance.compareTo(entity.getAmount()) < 0) {
            return BaseResultDto.error("余额不足！");
        }
        try {
            if (!rateLimiterUtil.tryAcquire(apiName, 1)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            entity.setOrderNo(DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS") + RandomStringUtils.randomNumeric(3));
            // The order number assigned just above is a 17-digit timestamp to the millisecond plus
            // three random digits, 20 characters in all. Two requests in the same millisecond rely
            // on the random digits to differ.
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getRechargeUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardRechargeDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardRechargeDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardRechargeDto dto = baseResponse.getData();
            CardRechargeOrderTable table = new CardRechargeOrderTable();
            // The request is copied first and the provider data second, so provider values win
            // wherever property names overlap.
            BeanUtils.copyProperties(entity, table);
            BeanUtils.copyProperties(dto, table);
            table.setAddTime(new Date());
            // The provider status is stored as its string form, the same form queryRechargeOrder
            // compares against.
            table.setStatus(String.valueOf(dto.getStatus()));
            // merchantOrderNo holds the provider's order number. queryRechargeOrder and
            // handleCardRecharge look the order up by it.
            table.setMerchantOrderNo(dto.getOrderNo());
            rechargeOrderRepository.save(table);
            // The debit happens only after the provider accepted and the order was saved. Example:
            // a balance of 100 and an amount of 30 leave 70.
            customTable.setBalance(balance.subtract(entity.getAmount()));
            customInfoRepository.save(customTable);
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("银行卡充值失败", e);
            throw new ServiceException("银行卡充值失败");
        }
    }

    /**
     * Checks one recharge order with the provider and copies a changed status to the local row. A
     * null entity or a blank order number fails fast, followed by throttling. ServiceExceptions
     * pass through unchanged.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<CardRechargeOrderDto> queryRechargeOrder(CardRechargeOrderQueryEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "queryRechargeOrder";
        if (entity == null) {
            throw new ServiceException("查询参数不能为空");
        }
        if (Strings.isNullOrEmpty(entity.getMerchantOrderNo())) {
            throw new ServiceException("订单号不能为空");
        }
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 5)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getCardOrderUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardRechargeOrderDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardRechargeOrderDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardRechargeOrderDto dto = baseResponse.getData();
            // The order must exist locally under the same merchantOrderNo that was sent to the
            // provider.
            CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(entity.getMerchantOrderNo());
            // Nothing is written when the status is unchanged, which limits the credit below to
            // one per status change. handleCardRecharge applies the same rule, so whichever path
            // sees the change first records it and the other skips.
            if (!String.valueOf(dto.getStatus()).equals(table.getStatus())) {
                table.setStatus(String.valueOf(dto.getStatus()));
                table.setReceivedCurrency(dto.getReceivedCurrency());
                table.setExchangeRate(dto.getExchangeRate());
                table.setModifyTime(new Date());
                rechargeOrderRepository.save(table);
                // A status of "2" adds the order amount back to the customer balance, treating a
                // null balance as 0. Example: a balance of 70 and an amount of 30 give 100.
                if ("2".equals(dto.getStatus())) {
                    CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(table.getUniqueId());
                    CustomInfoTable customTable = customInfoRepository.findFirstByCId(userTable.getCId());
                    BigDecimal balance = null == customTable.getBalance() ? new BigDecimal(0) : customTable.getBalance();
                    customTable.setBalance(balance.add(table.getAmount()));
                    customInfoRepository.save(customTable);
                }
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (ServiceException e) {
            log.error("查询充值订单失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("查询充值订单异常", e);
            throw new ServiceException("查询充值订单失败，请稍后重试");
        }
    }

    /**
     * Returns the provider's list of recharge records as is; nothing is stored.
     */
    @Override
    public BaseResultDto<CardRechargeOrderListDto> queryRechargeRecords(CardRechargeRecordQueryEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getRechargeOrderUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardRechargeOrderListDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardRechargeOrderListDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (ServiceException e) {
            log.error("查询充值订单失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("查询充值订单异常", e);
            throw new ServiceException("查询充值订单失败，请稍后重试");
        }
    }

    /**
     * Local recharge report: shifts the end date, counts, then loads the page rows and a totals
     * row. An empty result still carries code 200 with search_success.
     */
    @Override
    public BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(CardRechargePageEntity entity) throws ServiceException {
        try {
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = rechargeOrderMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return new BaseReportResultDto<>(200, "search_success", pageDto);
            }
            // 查询分页数据
            List<CardRechargeOrderDto> orderTables = rechargeOrderMapper.pageList(entity);
            // The totals query takes the same filter as the page, so it covers every matching
            // order, not only the current page.
            CardRechargeOrderSumDto sumDto = rechargeOrderMapper.rechargeOrderSum(entity);
            // getInstance supplies the default totals, and the mapper sum is copied over it only
            // when present, so the report always has a totals object.
            CardRechargeOrderSumDto dto = CardRechargeOrderSumDto.getInstance();
            if (sumDto != null) {
                BeanUtils.copyProperties(sumDto, dto);
            }
            return new BaseReportResultDto<>(orderTables, dto, pageDto);
        } catch (Exception e) {
            log.error("充值记录分页查询失败", e);
            throw new ServiceException("充值记录分页查询失败");
        }
    }

    /**
     * Returns the card balance straight from the provider after the null and blank card-number
     * checks and throttling. The reply is a list.
     */
    @Override
    public BaseResultDto queryCardBalance(CardBalanceEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "queryCardBalance";
        if (entity == null) {
            throw new ServiceException("查询参数不能为空");
        }
        if (Strings.isNullOrEmpty(entity.getCardNo())) {
            throw new ServiceException("卡号不能为空");
        }
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 5)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getBalanceUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<List<CardBalanceDto>> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<List<CardBalanceDto>>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("查询卡片余额失败", e);
            throw new ServiceException("查询卡片余额失败");
        }
    }

    /**
     * Asks the provider to reset the card password and records the request as operateType 1.
     * Validation and throttling run outside the try and keep their messages.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto resetPassword(CardOperateEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "resetPassword";
        if (entity == null) {
            throw new ServiceException("重置密码参数不能为空");
        }
        if (Strings.isNullOrEmpty(entity.getCardNo())) {
            throw new ServiceException("卡号不能为空");
        }
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 1)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getPasswordResetUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            // The operation row is written only after provider success, so the log lists accepted
            // requests only.
            CardOperateTable table = new CardOperateTable();
            BeanUtils.copyProperties(entity, table);
            table.setOperateType(1);
            table.setAddTime(new Date());
            CardOperateRepository.save(table);
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("找回密码失败", e);
            throw new ServiceException("找回密码失败");
        }
    }

    /**
     * Local paged transactions, filled by queryOrderInfo and handCardBillStatement.
     */
    @Override
    public ResultWithPagerDto<CardTransacOrderDto> getTransacOrderPageList(CardTransacOrderPageEntity entity) throws ServiceException {
        try {
            Integer count = cardTransacOrderMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<CardTransacOrderDto> orderTables = cardTransacOrderMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, orderTables);
        } catch (Exception e) {
            log.error("交易信息分页列表查询失败", e);
            throw new ServiceException("交易信息分页列表查询失败");
        }
    }

    /**
     * Provider transaction query for one card. queryOrderInfo reuses the same endpoint with
     * paging.
     */
    @Override
    public BaseResultDto<CardTransacOrderListDto> queryTransactions(CardTransacQueryEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "queryTransactions";
        if (entity == null) {
            throw new ServiceException("查询参数不能为空");
        }
        if (Strings.isNullOrEmpty(entity.getCardNo())) {
            throw new ServiceException("卡号不能为空");
        }
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 5)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getTransactionsUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<CardTransacOrderListDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardTransacOrderListDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("查询交易记录异常", e);
            throw new ServiceException("查询交易记录失败，请稍后重试");
        }
    }

    /**
     * Freezes a card. After validation and throttling, a card already at freezeStatus "2" is
     * refused. Otherwise the request is sent and logged as operateType 2, and the card moves from
     * "1" to "2" only when the provider returns status 1.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<CardFreezeDto> freezeCard(CardOperateEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "freezeCard";
        if (entity == null) {
            throw new ServiceException("冻结参数不能为空");
        }
        if (Strings.isNullOrEmpty(entity.getCardNo())) {
            throw new ServiceException("卡号不能为空");
        }

        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 1)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        // A card that is not stored locally is not refused here; only a known frozen card stops
        // the call.
        if (cardTable != null && "2".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片已冻结");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getFreezeCardUrl(), paramStr);

            // 解析响应
            UcardBaseResponse<CardFreezeDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardFreezeDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }

            // The operation is logged for every accepted request, even when the local freeze flag
            // is not changed below.
            CardOperateTable table = new CardOperateTable();
            BeanUtils.copyProperties(entity, table);
            table.setOperateType(2);
            table.setAddTime(new Date());
            CardOperateRepository.save(table);

            //更新卡片冻结状态，1为正常，2为冻结
            if (1 == baseResponse.getData().getStatus() && "1".equals(cardTable.getFreezeStatus())) {
                // Reached only when the provider status is 1 and the card is still "1". Any other
                // reply leaves the card as it is for handleCardFreeze to settle. The same
                // current-state guard there stops the two paths from changing it twice.
                cardTable.setFreezeStatus("2");
                cardTable.setModifyTime(new Date());
                cardRepository.save(cardTable);
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (ServiceException e) {
            log.error("冻结卡片失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("冻结卡片异常", e);
            throw new ServiceException("冻结卡片失败，请稍后重试");
        }
    }

    /**
     * Mirror of freezeCard: refuses a card already at "1", logs operateType 3, and moves "2" back
     * to "1" when the provider returns status 1.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<CardFreezeDto> unfreezeCard(CardOperateEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String methodName = "unfreezeCard";
        if (entity == null) {
            throw new ServiceException("解冻参数不能为空");
        }
        if (Strings.isNullOrEmpty(entity.getCardNo())) {
            throw new ServiceException("卡号不能为空");
        }
        // 限流检查
        if (!rateLimiterUtil.tryAcquire(methodName, 1)) {
            throw new ServiceException("请求过于频繁，请稍后再试");
        }
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        // "1" is the unfrozen state, so unfreezing an already normal card is refused before any
        // remote call.
        if (cardTable != null && "1".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片已解冻");
        }
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getUnfreezeCardUrl(), paramStr);

            // 解析响应
            UcardBaseResponse<CardFreezeDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<CardFreezeDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardOperateTable table = new CardOperateTable();
            BeanUtils.copyProperties(entity, table);
            table.setOperateType(3);
            table.setAddTime(new Date());
            CardOperateRepository.save(table);

            //更新卡片冻结状态，1为正常，2为冻结
            if (1 == baseResponse.getData().getStatus() && "2".equals(cardTable.getFreezeStatus())) {
                // Runs only for provider status 1 on a card still at "2", the counterpart of the
                // freeze branch.
                cardTable.setFreezeStatus("1");
                cardTable.setModifyTime(new Date());
                cardRepository.save(cardTable);
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (ServiceException e) {
            log.error("解冻银行卡失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("解冻银行卡异常", e);
            throw new ServiceException("解冻银行卡失败，请稍后重试");
        }
    }

    /**
     * Fetches the supported banks. The reply is parsed loosely, then its data field is turned back
     * into text and parsed as a JSON array of GlobalTransferBankDto. This call uses postJsons
     * instead of postJson.
     */
    @Override
    public BaseResultDto<List<GlobalTransferBankDto>> queryBankList() throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        String apiName = "queryBankList";
        try {
            if (!rateLimiterUtil.tryAcquire(apiName, 5)) {
                throw new ServiceException("请求过于频繁，请稍后重试");
            }
            // 构建请求参数
            String paramStr = PayouCardUtil.initCommonRequest(null, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJsons(ucardConfig.getApiUrl() + ucardConfig.getBankListUrl(), paramStr);
            // 解析响应
            UcardBaseResponse baseResponse = JSON.parseObject(response, UcardBaseResponse.class);
                  // 通过 data 字段获取值
            List<GlobalTransferBankDto> bankList = JSONArray.parseArray(baseResponse.getData().toString(),GlobalTransferBankDto.class);
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(bankList);
        }  catch (Exception e) {
            log.error("查询速汇银行及相关配置失败", e);
            throw new ServiceException("查询速汇银行及相关配置失败");
        }
    }

    /**
     * Passes the exchange rate lookup straight through, without throttling or storage.
     */
    @Override
    public BaseResultDto<GlobalExchangeRateDto> queryExchangeRate(GlobalExchangeRateEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getExchangeRateUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<GlobalExchangeRateDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<GlobalExchangeRateDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("查询法币汇率失败", e);
            throw new ServiceException("查询法币汇率失败");
        }
    }

    /**
     * Pre-checks a transfer with a fresh originOrderNo. Nothing is stored, and transfer generates
     * another number when the real order is placed.
     */
    @Override
    public BaseResultDto validateTransfer(GlobalPaymentEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            entity.setOriginOrderNo(UUID.randomUUID().toString().replace("-", ""));
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getValidateTransferUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("代付校验失败", e);
            throw new ServiceException("代付校验失败");
        }
    }

    /**
     * Validates payer details with the provider and returns its response code; nothing is stored.
     */
    @Override
    public BaseResultDto validatePayer(GlobalPayerEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getValidatePayerUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("代付付款人校验失败", e);
            throw new ServiceException("代付付款人校验失败");
        }
    }

    /**
     * Validates payee details the same way as validatePayer, returning the provider code.
     */
    @Override
    public BaseResultDto validatePayee(GlobalPayeeEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getValidatePayeeUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("代付收款人校验失败", e);
            throw new ServiceException("代付收款人校验失败");
        }
    }

    /**
     * Places a transfer funded from the CRM balance. It checks the balance, assigns a fresh
     * originOrderNo and calls the provider. It then saves the order, a payer/payee snapshot and
     * the debit, all in one transaction. An insufficient balance returns before any remote call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<GlobalPaymentDto> transfer(GlobalPaymentEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            //查询余额
            CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(entity.getUniqueId());
            // The user row for the uniqueId and its customer row must both exist for the balance
            // check.
            CustomInfoTable customTable = customInfoRepository.findFirstByCId(userTable.getCId());
            BigDecimal balance = null == customTable.getBalance() ? new BigDecimal(0) : customTable.getBalance();
            // Same rule as rechargeCard: a balance equal to the amount passes, and a null balance
            // counts as 0.
            if (balance.compareTo(entity.getAmount()) < 0) {
                return BaseResultDto.error("余额不足！");
            }
            // A new random 32-character originOrderNo is set on every transfer attempt,
            // independent of any earlier validateTransfer call.
            entity.setOriginOrderNo(UUID.randomUUID().toString().replace("-", ""));
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getTransferUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<GlobalPaymentDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<GlobalPaymentDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardGlobalPaymentOrderTable orderTable = new CardGlobalPaymentOrderTable();
            BeanUtils.copyProperties(entity, orderTable);
            orderTable.setOrderNo(baseResponse.getData().getOrderNo());
            // The provider status is stored as given. queryOrderResult and the notify handlers
            // compare later statuses with it.
            orderTable.setStatus(baseResponse.getData().getStatus());
            orderTable.setAddTime(new Date());
            globalPaymentOrderRepository.save(orderTable);

            CardGlobalPayerPayeeTable table = new CardGlobalPayerPayeeTable();
            // Payer and payee are copied onto one row in that order, so any property name both
            // share ends with the payee's value.
            BeanUtils.copyProperties(entity.getPayer(), table);
            BeanUtils.copyProperties(entity.getPayee(), table);
            // The provider order number ties the snapshot to the order row saved above.
            table.setOrderNo(baseResponse.getData().getOrderNo());
            globalPayerPayeeRepository.save(table);

            // The debit comes after both rows are saved. Example: a balance of 500 and an amount
            // of 120 leave 380.
            customTable.setBalance(balance.subtract(entity.getAmount()));
            customInfoRepository.save(customTable);

            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("代付失败", e);
            throw new ServiceException("代付失败");
        }
    }

    /**
     * Returns the provider order list unchanged.
     */
    @Override
    public BaseResultDto<GlobalPaymentOrderListDto> queryOrderList(GlobalTransferOrderEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getOrderListUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<GlobalPaymentOrderListDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<GlobalPaymentOrderListDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("查询用户订单列表失败", e);
            throw new ServiceException("查询用户订单列表失败");
        }
    }

    /**
     * Local paged transfer orders using the same count-then-page steps.
     */
    @Override
    public ResultWithPagerDto<GlobalPaymentOrderDto> queryOrderPageList(GlobalPaymentPageEntity entity) throws ServiceException {
        try {
            Integer count = globalPaymentOrderMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            // 返回空数据
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            // 查询分页数据
            List<GlobalPaymentOrderDto> orderTables = globalPaymentOrderMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, orderTables);
        } catch (Exception e) {
            log.error("用户订单分页查询失败", e);
            throw new ServiceException("用户订单分页查询失败");
        }
    }

    /**
     * Sends dispute material for a transfer. On success it stores the order number with the info
     * and file lists serialized to JSON.
     */
    @Override
    public BaseResultDto submitDispute(GlobalSubmitDisputeEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getDisputeUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<UcardResultDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<UcardResultDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }
            CardGlobalSubmitTable table = new CardGlobalSubmitTable();
            table.setOrderNo(entity.getOrderNo());
            // The lists are stored as JSON text, so one row holds any number of entries.
            table.setTransferInfos(JSON.toJSONString(entity.getTransferInfos()));
            table.setTransferFiles(JSON.toJSONString(entity.getTransferFiles()));
            table.setAddTime(new Date());
            globalSubmitRepository.save(table);
            return BaseResultDto.success(baseResponse.getCode());
        } catch (Exception e) {
            log.error("提交调单信息或文件失败", e);
            throw new ServiceException("提交调单信息或文件失败");
        }
    }

    /**
     * Fetches a transfer's result and updates the local order, which must exist. The order is
     * rewritten when the stored status is "B1" or differs from the provider's, so "B1" rows are
     * refreshed on every query even with the same status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<GlobalOrderInfoDto> queryOrderResult(GlobalOrderQueryEntity entity) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 构建请求参
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getOrderResultUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<GlobalOrderInfoDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<GlobalOrderInfoDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                return BaseResultDto.error(baseResponse.getMessage());
            }

            CardGlobalPaymentOrderTable table = globalPaymentOrderRepository.findByOrderNo(entity.getOrderNo());
            if (table.getStatus().equals("B1") || !table.getStatus().equals(baseResponse.getData().getStatus())) {
                // Provider fields overwrite matching fields of the stored order, nulls included.
                BeanUtils.copyProperties(baseResponse.getData(), table);
                table.setModifyTime(new Date());
                globalPaymentOrderRepository.save(table);
            }
            return BaseResultDto.success(baseResponse.getData());
        } catch (Exception e) {
            log.error("查询订单结果失败", e);
            throw new ServiceException("查询订单结果失败");
        }
    }

    /**
     * Stores the upload locally under UPLOAD/ucard, then sends it to the provider as multipart
     * form data with the signed common fields, and returns the provider's file id. A provider
     * failure throws inside the try and reaches the caller as the generic upload failure.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String uploadFile(MultipartFile file) throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        try {
            // 1. 保存上传的文件
            String middlePath = "/ucard";
            String path = FileProcessUtil.upload(file, UPLOAD + middlePath);
            // The same prefix is joined again with the returned path to reopen the file just
            // saved.
            File upfile = FileProcessUtil.getFile(UPLOAD + middlePath + path);
            // 2. 构建请求参数
            String paramStr = PayouCardUtil.initCommonRequest(null, ucardConfig);
            // The signed JSON request becomes a map so its fields can travel as form fields beside
            // the file.
            Map<String, Object> paramMap = JSON.parseObject(paramStr, Map.class);
            //  3. 上传文件
            String response = UcardCommonUtil.postFormData(ucardConfig.getApiUrl() + ucardConfig.getUplaodFileUrl(), upfile, paramMap);
            // 4. 解析响应
            UcardBaseResponse<String> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<String>>() {
            });
            if (!baseResponse.getSuccess()) {
                throw new ServiceException(baseResponse.getMessage());
            }
            // 5. 返回文件 ID
            return baseResponse.getData();
        } catch (Exception e) {
            log.error("上传文件失败", e);
            throw new ServiceException("上传文件失败");
        }
    }

    /**
     * Returns the country list straight from the mapper, with no error wrapping.
     */
    @Override
    public List<CardCountryDto> getCardCountryList(CardCountryEntity request) {
        List<CardCountryDto> list = cardCountryMapper.getCardCountryList(request);
        return list;
    }

    /**
     * Daily sync of yesterday's transactions for every stored card. Existing originTradeNo values
     * for all cards are loaded in one query. Each card is paged through the provider 30 records at
     * a time and unseen records are collected. Everything is saved in one batch at the end, so any
     * failure leaves nothing saved.
     */
    @Override
    public void queryOrderInfo() throws ServiceException {
        UcardConfig ucardConfig = getUcardConfig();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        try {
            CardTransacQueryEntity entity = new CardTransacQueryEntity();
            LocalDate yesterday = LocalDate.now().minusDays(1);
            LocalDateTime yesterdayStart = yesterday.atStartOfDay();
            LocalDateTime yesterdayEnd = yesterday.atTime(LocalTime.MAX);
            // The formatter keeps only the date, so begin and end are the same yyyy-MM-dd string,
            // and the start-of-day and end-of-day times make no difference.
            entity.setBeginDate(yesterdayStart.format(formatter));
            entity.setEndDate(yesterdayEnd.format(formatter));

            List<UcardCardTable> cardlist = cardRepository.findAll();
            // With no cards at all, the sync fails with an exception instead of logging an empty
            // run.
            if (cardlist.isEmpty()) {
                throw new ServiceException("没有该银行卡号");
            }

            // 批量收集所有卡号，减少数据库查询次数
            List<String> allCardNos = cardlist.stream().map(UcardCardTable::getCardNo).collect(Collectors.toList());

            // 批量查询已存在的交易信息
            List<CardTransacOrderTable> localOrders = cardTransacOrderRepository.findByCardNoIn(allCardNos);
            // 构建已存在的 originTradeNo 集合
            Set<String> localOriginTransactionIds = localOrders.stream()
                    .map(CardTransacOrderTable::getOriginTradeNo)
                    .collect(Collectors.toSet());

            List<CardTransacOrderTable> tablesToSave = new ArrayList<>();

            for (UcardCardTable table : cardlist) {
                String cardNo = table.getCardNo();
                String uniqueId = table.getUniqueId();
                // Page numbers restart at 1 for each card, and the shared query entity is refilled
                // on every request.
                int page = 1;
                while (true) {
                    entity.setCardNo(cardNo);
                    entity.setUniqueId(uniqueId);
                    entity.setPage((long) page);
                    entity.setPageSize(30L);
                    String entityStr = JSON.toJSONString(entity);
                    String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
                    String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getTransactionsUrl(), paramStr);
                    UcardBaseResponse<CardTransacOrderListDto> baseResponse = JSON.parseObject(response,
                            new TypeReference<UcardBaseResponse<CardTransacOrderListDto>>() {
                            });
                    // One failed page aborts the whole run, including cards already fetched.
                    if (!baseResponse.getSuccess()) {
                        throw new ServiceException(baseResponse.getMessage());
                    }
                    List<CardTransacOrderDto> transacOrderDtos = baseResponse.getData().getRecords();
                    // Records whose originTradeNo is already stored are skipped, so rows saved by
                    // earlier runs or by handCardBillStatement are not inserted again.
                    for (CardTransacOrderDto dto : transacOrderDtos) {
                        // 通过 HashSet 检查是否已存在
                        if (!localOriginTransactionIds.contains(dto.getOriginTradeNo())) {
                            CardTransacOrderTable saveTable = new CardTransacOrderTable();
                            BeanUtils.copyProperties(dto, saveTable);
                            tablesToSave.add(saveTable);
                        }
                    }
                    // 不足一页说明已是最后一页
                    if (transacOrderDtos.size() < 30) {
                        // A page shorter than 30 ends the current card. Example: 65 records arrive
                        // as 30, 30 and 5 and stop on page 3, while exactly 60 need a third, empty
                        // page to stop.
                        break;
                    }
                    page++;
                }
            }

            // A single save for all new rows keeps the sync all-or-nothing within this method.
            if (!tablesToSave.isEmpty()) {
                cardTransacOrderRepository.save(tablesToSave);
                log.info("本次同步新增 {} 条交易记录", tablesToSave.size());
            } else {
                log.info("本次同步无新增交易记录");
            }

        } catch (Exception e) {
            log.error("银行卡交易信息数据定时同步异常", e);
            throw new ServiceException("银行卡交易信息数据定时同步失败，请稍后重试");
        }

    }

    /**
     * Handles a transfer result notification. The local order must exist and the provider is
     * queried for the same order. A notification whose status differs from the provider's is
     * refused, and the order is updated only when its stored status differs. The caller supplies
     * the config.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleGlobalTransferNotify(GlobalTransferNotifyDto notify, UcardConfig ucardConfig) throws ServiceException {
        try {
            // 1. 查找订单
            CardGlobalPaymentOrderTable order = globalPaymentOrderRepository.findByOrderNo(notify.getOrderNo());
            if (order == null) {
                throw new ServiceException("订单不存在");
            }

            // 2. 调用order API核对状态
            GlobalOrderQueryEntity entity = new GlobalOrderQueryEntity();
            entity.setOrderNo(notify.getOrderNo());
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getOrderResultUrl(), paramStr);
            UcardBaseResponse<GlobalOrderInfoDto> baseResponse = JSON.parseObject(response,
                    new TypeReference<UcardBaseResponse<GlobalOrderInfoDto>>() {
                    });
            if (!baseResponse.getSuccess()) {
                throw new ServiceException(baseResponse.getMessage());
            }
            // The provider is the authority here. A notification disagreeing with the queried
            // status changes nothing.
            if (!notify.getStatus().equals(baseResponse.getData().getStatus())) {
                throw new ServiceException("系统错误");
            }

            // 3. 更新订单状态
            if (!order.getStatus().equals(notify.getStatus())) {
                // All matching notification fields are copied onto the order, nulls included.
                BeanUtils.copyProperties(notify, order);
                order.setModifyTime(new Date());
                globalPaymentOrderRepository.save(order);
            }
        } catch (Exception e) {
            log.error("处理支付结果回调失败", e);
            throw new ServiceException("处理充支付结果回调失败");
        }
    }

    /**
     * Dispute-related notification for a transfer order. It uses the same lookup and provider
     * cross-check as handleGlobalTransferNotify but updates only the status field.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleGlobalTransferSubmitNotify(GlobalTransferSubmitNotifyDto notify, UcardConfig ucardConfig) throws ServiceException {
        try {
            // 1. 查找订单
            CardGlobalPaymentOrderTable order = globalPaymentOrderRepository.findByOrderNo(notify.getOrderNo());
            if (order == null) {
                throw new ServiceException("订单不存在");
            }

            // 2. 调用order API核对状态
            GlobalOrderQueryEntity entity = new GlobalOrderQueryEntity();
            entity.setOrderNo(notify.getOrderNo());
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 使用统一的公共方法发送请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getOrderResultUrl(), paramStr);
            UcardBaseResponse<GlobalOrderInfoDto> baseResponse = JSON.parseObject(response,
                    new TypeReference<UcardBaseResponse<GlobalOrderInfoDto>>() {
                    });
            if (!baseResponse.getSuccess()) {
                throw new ServiceException(baseResponse.getMessage());
            }
            if (!notify.getStatus().equals(baseResponse.getData().getStatus())) {
                throw new ServiceException("系统错误");
            }

            // 3. 更新订单状态
            if (!order.getStatus().equals(notify.getStatus())) {
                order.setStatus(notify.getStatus());
                order.setModifyTime(new Date());
                globalPaymentOrderRepository.save(order);
            }
        } catch (Exception e) {
            log.error("调单通知回调失败", e);
            throw new ServiceException("调单通知回调失败");
        }
    }

    /**
     * KYC notification handler. It requires an existing status row, confirms the status through
     * the provider's KYC query, and records status and description only when the stored status
     * differs.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleKycNotify(KycNotifyDto notify, UcardConfig ucardConfig) throws ServiceException {
        try {
            CardKycStatusTable table = kycStatusRepository.findByUniqueIdAndCardTypeId(notify.getUniqueId(), notify.getCardTypeId());
            if (table == null) {
                throw new ServiceException("kyc未认证");
            }
            //调用kyc查询接口核对状态
            KycEntity entity = new KycEntity();
            entity.setUniqueId(notify.getUniqueId());
            entity.setCardTypeId(notify.getCardTypeId());
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            // 发送POST请求
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getKycStatusUrl(), paramStr);
            // 解析响应
            UcardBaseResponse<KycStatusDto> baseResponse = JSON.parseObject(response, new TypeReference<UcardBaseResponse<KycStatusDto>>() {
            });
            if (!baseResponse.getSuccess()) {
                throw new ServiceException(baseResponse.getMessage());
            }
            // A notified status that differs from the queried one is refused, so an outdated
            // notification cannot overwrite newer state.
            if (!notify.getStatus().equals(baseResponse.getData().getStatus())) {
                throw new ServiceException("系统错误");
            }
            if (notify.getStatus() != table.getStatus()) {
                table.setStatus(notify.getStatus());
                table.setStatusDesc(notify.getStatusDesc());
                table.setModifyTime(new Date());
                kycStatusRepository.save(table);
            }
        } catch (Exception e) {
            log.error("用户KYC通知回调失败", e);
            throw new ServiceException("用户KYC通知回调失败");
        }
    }

    /**
     * Recharge result notification, looked up by merchantOrderNo. The provider's status must equal
     * the notified one. On a change, the notification fields plus received currency and rate are
     * stored. A status of "2" credits the order amount to the customer balance, as
     * queryRechargeOrder does.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleCardRecharge(CardRechargeNotifyDto notify, UcardConfig ucardConfig) throws ServiceException {
        try {
            CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(notify.getOrderNo());
            if (table == null) {
                throw new ServiceException("订单不存在");
            }

            // 2. 查询订单状态
            CardRechargeOrderQueryEntity entity = new CardRechargeOrderQueryEntity();
            entity.setMerchantOrderNo(notify.getOrderNo());
            String entityStr = JSON.toJSONString(entity);
            String paramStr = PayouCardUtil.initCommonRequest(entityStr, ucardConfig);
            String response = UcardCommonUtil.postJson(ucardConfig.getApiUrl() + ucardConfig.getCardOrderUrl(), paramStr);
            UcardBaseResponse<CardRechargeOrderDto> baseResponse = JSON.parseObject(response,
                    new TypeReference<UcardBaseResponse<CardRechargeOrderDto>>() {
                    });
            if (!baseResponse.getSuccess()) {
                throw new ServiceException(baseResponse.getMessage());
            }
            CardRechargeOrderDto dto = baseResponse.getData();
            // Both sides are compared as strings, so the numeric notify status is converted first.
            if (!dto.getStatus().equals(String.valueOf(notify.getStatus()))) {
                throw new ServiceException("系统错误");
            }
            if (!String.valueOf(notify.getStatus()).equals(table.getStatus())) {
                BeanUtils.copyProperties(notify, table);
                table.setReceivedCurrency(dto.getReceivedCurrency());
                table.setExchangeRate(dto.getExchangeRate());
                table.setModifyTime(new Date());
                rechargeOrderRepository.save(table);
                if ("2".equals(dto.getStatus())) {
                    CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(table.getUniqueId());
                    CustomInfoTable customTable = customInfoRepository.findFirstByCId(userTable.getCId());
                    customTable.setBalance(customTable.getBalance().add(table.getAmount()));
                    customInfoRepository.save(customTable);
                }
            }
        } catch (Exception e) {
            log.error("卡片充值结果通知回调失败", e);
            throw new ServiceException("卡片充值结果通知回调失败");
        }
    }

    /**
     * Activation notification. Only a card at "0" is changed, so the "-1" and "1" states set at
     * creation are left alone. Notified status 5 gives "1", and any other value gives "2".
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleCardActivate(CardActivateNotifyDto notify) throws ServiceException {
        try {
            UcardCardTable table = cardRepository.findByCardNo(notify.getCardNo());
            if (table == null) {
                throw new ServiceException("卡片不存在");
            }
            //更新卡片状态
            if ("0".equals(table.getStatus())) {
                table.setStatus(5 == notify.getStatus() ? "1" : "2");
                table.setModifyTime(new Date());
                cardRepository.save(table);
            }
        } catch (Exception e) {
            log.error("卡片激活结果通知回调失败", e);
            throw new ServiceException("卡片激活结果通知回调失败");
        }
    }

    /**
     * Handles freeze, unfreeze and PIN notifications. Only status 1 changes anything: requestType
     * 1 moves "1" to "2" and requestType 2 moves "2" to "1". In every status-1 case modifyTime is
     * refreshed and saved, even when freezeStatus stays the same.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleCardFreeze(CardFreezeNotifyDto notify) throws ServiceException {
        try {
            UcardCardTable cardTable = cardRepository.findByCardNo(notify.getCardNo());
            if (1 == notify.getStatus()) {
                if (1 == notify.getRequestType() && "1".equals(cardTable.getFreezeStatus())) {
                    cardTable.setFreezeStatus("2");
                } else if (2 == notify.getRequestType() && "2".equals(cardTable.getFreezeStatus())) {
                    cardTable.setFreezeStatus("1");
                }
                cardTable.setModifyTime(new Date());
                cardRepository.save(cardTable);
            }
        } catch (Exception e) {
            log.error("卡片冻结、解冻、重发PIN处理状态回调失败", e);
            throw new ServiceException("卡片冻结、解冻、重发PIN处理状态回调失败");
        }
    }

    @Override
    public void handleVerify3DS(CardVerify3DSNotifyDto notify) throws ServiceException {

    }

    /**
     * Bill notification handler. Each call inserts a new transaction row built from the
     * notification fields, and queryOrderInfo then skips provider records whose originTradeNo is
     * already stored.
     */
    @Override
    public void handCardBillStatement(CardTransacOrderNotifyDto notify) throws ServiceException {
        try {
            CardTransacOrderTable table = new CardTransacOrderTable();
            BeanUtils.copyProperties(notify, table);
            table.setModifyTime(new Date());
            cardTransacOrderRepository.save(table);
        } catch (Exception e) {
            log.error("消费账单事件结果通知回调失败", e);
            throw new ServiceException("消费账单事件结果通知回调失败");
        }
    }

}
