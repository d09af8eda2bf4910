package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileListEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvVerifyEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiInfosEntity;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardFileTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardFileMapper;
import com.crm.ucard.dao.mapper.CardMerchantUserMapper;
import com.crm.ucard.dao.repository.CardFileRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.SysReasonsRefusalRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.PushMessageFeignService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.WasabiCommonUtil;
import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 速汇接口服务层
 */
@Service
public class WasabiCardServiceImpl  implements WasabiCardService {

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
    private CardFileRepository cardFileRepository;
    @Autowired
    private UcardWalletRepository ucardWalletRepository;
    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;
    @Autowired
    private EmailService emailService;
    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;
    @Autowired
    private PushMessageFeignService pushMessageFeignService;
    @Autowired
    private CardGlobalOrderDataRepository cardGlobalOrderDataRepository;
    @Autowired
    private CardGlobalOrderRepository cardGlobalOrderRepository;
    @Autowired
    private CardFileMapper cardFileMapper;
    @Autowired
    private CardMerchantUserMapper merchantUserMapper;

    /**
     * 速汇交易订单退款
     *
     * @param table
     */
    @Transactional(rollbackFor = Exception.class)
    public void refundTransacOrder(CardGlobalOrderTable table) throws Exception {
        if("1".equals(table.getDeductionAccountType())) { // 卡账户
            UcardCardTable cardTable = cardRepository.getByCardNumber(table.getCardNumber());
            WasabiConfig config = getWasabiConfig();
            WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
            depositEntity.setCardNo(cardTable.getCardNo());
            depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(getWasabiConfig().getMerchantTag()));
            depositEntity.setAmount(table.getDeductionAmount().add(table.getDeductionFee()));
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(),
                    JSON.toJSONString(depositEntity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<WasabiDepositDto>>() {
                    });
            if (!resultData.isSuccess()) {
                log.error("速汇交易订单：{}退款失败:{}", table.getOrderNo(), resultData.getMsg());
            }
            WasabiDepositDto dto = resultData.getData();
            CardRechargeOrderTable rechargeTable = new CardRechargeOrderTable();
            BeanUtils.copyProperties(dto, rechargeTable);
            rechargeTable.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
            rechargeTable.setAddTime(new Date());
            rechargeTable.setApproveStatus(2);
            rechargeTable.setCurrency("USD");
            rechargeTable.setReceivedCurrency("USD");
            rechargeTable.setRechargeType("2");
            rechargeOrderRepository.save(rechargeTable);
            String status;
            if ("success".equals(dto.getStatus())) {
                status = "5";
            } else if ("fail".equals(dto.getStatus())) {
                status = "6";
            } else {
                status = "4";
            }
            table.setDeductionAccountStatus(status);
            cardGlobalOrderRepository.save(table);
        }else if("2".equals(table.getDeductionAccountType())) { // 钱包
            UcardWalletTable walletTable = ucardWalletRepository.getFirstById(Long.valueOf(table.getCardNumber()));
            walletTable.setBalance(walletTable.getBalance().add(table.getDeductionAmount()).add(table.getDeductionFee()));
            ucardWalletRepository.save(walletTable);

            UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
            walletRecordTable.setWalletId(walletTable.getId());
            walletRecordTable.setCId(walletTable.getCId());
            walletRecordTable.setAmount(table.getDeductionAmount().add(table.getDeductionFee()));
            walletRecordTable.setFee(BigDecimal.ZERO);
            walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
            walletRecordTable.setOrderNo("-");
            walletRecordTable.setStatus(2);
            walletRecordTable.setType(8);
            ucardWalletRecordRepository.save(walletRecordTable);

            table.setDeductionAccountStatus("5");
            cardGlobalOrderRepository.save(table);
        }
    }

    /**
     * 补充资料
     * @param entity
     * @return
     * @throws ServiceException
     */
    @Override
    public BaseResultDto supplementaryData(WasabiTransactionSubmitRfiEntity entity) throws ServiceException {
        String orderNo = entity.getOrderNo();

        CardGlobalOrderTable table = cardGlobalOrderRepository.findByOrderNo(orderNo);
        if(table == null) {
            return BaseResultDto.error("info_not_found");
        }

        if(CollectionUtils.isEmpty(entity.getRfiInfos())) {
            return BaseResultDto.error("parameter_error");
        }
        transactionSubmitRfi(entity);
        for(WasabiTransactionSubmitRfiInfosEntity item: entity.getRfiInfos()) {
            CardGlobalOrderDataTable orderDataTable = cardGlobalOrderDataRepository.findByOrderNoAndRfiId(orderNo, item.getRfiId());
            if(orderDataTable != null) {
                orderDataTable.setStatus("submit");
                orderDataTable.setFixedValue(item.getRfiValue());
                orderDataTable.setRfiValueUrl(item.getRfiValueUrl());
                cardGlobalOrderDataRepository.save(orderDataTable);
            }
        }

        return BaseResultDto.success();
    }

    /**
     * 查询CVV,发送邮件验证码
     * @param entity
     * @throws ServiceException
     */
    @Override
    public void queryCvvSendCode(CardQueryCvvSendEmailCodeEntity entity) throws ServiceException {
        existByEmail(entity.getEmail());

        SysEmailSendEntity sysEmailSendEntity = createQueryCvvSendEmailCodeSysEmailEntity(entity);
        emailService.sendCode(sysEmailSendEntity, (String) sysEmailSendEntity.getMap().get("V_CODE_V"), 60 * 60 * 1000L * 2);
    }

    /**
     * 查询CVV,校验邮件验证码
     * @param entity
     * @throws ServiceException
     */
    @Override
    public BaseResultDto queryCvvVerifyCode(CardQueryCvvVerifyEmailCodeEntity entity) throws ServiceException {
        existByEmail(entity.getEmail());

        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        UcardCardTable table = cardRepository.getByCardNumber(entity.getCardNumber());

        return BaseResultDto.success("success", table.getCvv());
    }

    /**
     * 新增文件
     * @param entity
     * @return
     */
    @Override
    public BaseResultDto cardFileAdd(CardFileAddEntity entity) {
        CardFileTable table = new CardFileTable();
        BeanUtils.copyProperties(entity, table);
        cardFileMapper.insert(table);
        return BaseResultDto.success();
    }

    /**
     * 修改文件
     * @param entity
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto cardFileUpdate(CardFileUpdateEntity entity) {
        CardFileTable table = cardFileRepository.findFirstById(entity.getId());
        if(table == null){
            return BaseResultDto.error("info_not_found");
        }
        BeanUtils.copyProperties(entity, table);
        cardFileRepository.save(table);

        return BaseResultDto.success();
    }

    /**
     * 删除文件
     * @param entity
     * @return
     */
    @Override
    public BaseResultDto cardFileDelete(BaseDeleteEntities entity) {
        List<CardFileTable> fileTables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardFileTable fileTable = new CardFileTable();
            fileTable.setId(id);
            fileTables.add(fileTable);
        }
        cardFileRepository.deleteInBatch(fileTables);
        return BaseResultDto.success();
    }

    /**
     * 查询文件列表,分页
     * @param entity
     * @return
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<CardFileDto> cardFileSearchList(CardFilePageEntity entity) throws ServiceException {
        try {
            Integer count = cardFileMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardFileDto> dtos = cardFileMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取文件分页列表失败", e);
            throw new ServiceException("获取文件分页列表失败");
        }
    }

    @Override
    public BaseResultDto<List<CardFileDto>> cardFileList(CardFileListEntity entity) throws ServiceException {
        List<CardFileDto> dtos = cardFileMapper.getList(entity);
        return BaseResultDto.success(dtos);
    }

    /**
     * 查询用户列表
     * @return
     * @throws ServiceException
     */
    @Override
    public BaseResultDto<List<MerchantUserDto>> queryUcardUserList() throws ServiceException {
        List<MerchantUserDto> dtos = Lists.newArrayList();
        List<CardMerchantUserTable> tables = merchantUserMapper.findAllByAuthSuccess();
        if (CollectionUtils.isNotEmpty(tables)) {
            tables.forEach(table -> {
                MerchantUserDto dto = new MerchantUserDto();
                BeanUtils.copyProperties(table, dto);
                dtos.add(dto);
            });
        }
        return BaseResultDto.success(dtos);
    }

    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    @Override
    public String commonUpload(MultipartFile file, String middlePath) {
        String savePath = UPLOAD + middlePath;
        String path = FileProcessUtil.upload(file, savePath);

        return middlePath + path;
    }
    

    private SysEmailSendEntity createQueryCvvSendEmailCodeSysEmailEntity(CardQueryCvvSendEmailCodeEntity entity) {
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        Map<String, String> map = new HashMap<>(4);
        String code = GetRandom.getRandom(6);
        map.put("V_CODE_V", code);
        Date time = DateUtil.operationMinute(new Date(), 120);
        map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        sysEmailSendEntity.setAddIp(entity.getIp());
        sysEmailSendEntity.setAddTime(entity.getTime());
        sysEmailSendEntity.setUsers(entity.getEmail());
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.QUERY_CVV_CODE);
        if (CountryUtil.isCN(entity.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_QUERY_CVV_SEND_EMAIL_CODE_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_QUERY_CVV_SEND_EMAIL_CODE_EN");
        }
        sysEmailSendEntity.setMap(map);
        return sysEmailSendEntity;
    }

    private void existByEmail(String email) throws ServiceException {
        boolean existByEmail = merchantUsereRepository.existsByEmail(email);
        if(!existByEmail){
            throw new ServiceException("email_is_exist_error");
        }
    }

    private void pushMessage(CardWebSocketEntity socketEntity){
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String token = null;
        if(null != attributes ) {
            HttpServletRequest request = attributes.getRequest();
            token = request.getHeader("Access-Token");
        }
        log.info("推送websocket token：{}", token);
        if(StringUtils.isEmpty(token)) {
            return;
        }
        WebsocketPushMessageByCustomIdEntity entity = new WebsocketPushMessageByCustomIdEntity();
        entity.setCustomId(socketEntity.getCustomId());
        entity.setData(socketEntity);
        try {
            log.info("推送websocket entity：{}",JSON.toJSONString(entity));
            pushMessageFeignService.pushMessageUcardCustomIdNotice(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUserInfoReviewSuccessEmail(CardMerchantUserTable userTable) throws ServiceException {
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        Map<String, String> map = new HashMap<>(2);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG USER INFO REVIEW SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())){
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUserInfoReviewFailEmail(CardMerchantUserTable userTable, Long reason) throws ServiceException {
        String reasonsRefusal = "";
        if(reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if(rejectTable != null){
                if(CountryUtil.isCN(userTable.getCountry())){
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }
            }
        }
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG USER INFO REVIEW FAILURE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_FAIL);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())){
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendApplyCardReviewEmail(CardApplyTable applyTable) throws ServiceException {
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(applyTable.getUniqueId());
        SysConfigTable emailConfigTable = sysConfigService.getByCode("APPLY_CARD_REVIEW_EMAIL");
        if (emailConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", userTable.getEmail());
        map.put("V_FIRST_NAME_V", userTable.getFirstName());
        map.put("V_LAST_NAME_V", userTable.getLastName());
        map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
        map.put("V_PHONE_V", userTable.getMobile());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(applyTable.getAddTime()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD APPLY CARD REVIEW");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.APPLY_CARD_REVIEW);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("APPLY_CARD_REVIEW");
        sysEmailSendEntity.setUsers(emailConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
