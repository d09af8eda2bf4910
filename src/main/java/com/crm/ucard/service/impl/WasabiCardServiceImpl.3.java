package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.dto.ucard.CardkycStatusDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceAddEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycApproveEntity;
import com.crm.rely.backend.core.entity.wasabi.CardMerchantUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiSaveUserMailingAddressEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardIdTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardIdTypeConfigRepository;
import com.crm.ucard.dao.repository.CardKycStatusRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardTypeRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.CustomKycApproveRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.service.AccountInfoFeignService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private CardApplyRepository cardApplyRepository;

    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;

    @Autowired
    private CardKycStatusRepository kycStatusRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CardTypeRepository cardTypeRepository;

    @Autowired
    private MqSendService mqSendService;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private UcardWalletRepository ucardWalletRepository;

    @Autowired
    private AccountInfoFeignService accountInfoFeignService;

    @Autowired
    private CustomKycApproveRepository customKycApproveRepository;

    @Autowired
    private CardApplyMapper cardApplyMapper;

    @Autowired
    private CardKycStatusMapper kycStatusMapper;

    @Autowired
    private CardIdTypeConfigRepository cardIdTypeConfigRepository;
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto registerMerchantUser(CardMerchantUserEntity entity) throws ServiceException {
        CardMerchantUserTable ctable = merchantUsereRepository.findFirstByCustomIdAndCardCategory(entity.getCustomId(), 2);
        if (ctable!=null)
            return BaseResultDto.error("用户已注册");

        CardMerchantUserTable etable = merchantUsereRepository.getByEmailAndCardCategory(entity.getEmail(), 2);
        if (etable!=null)
            return BaseResultDto.error("邮箱已注册");

        CardMerchantUserTable ptable = merchantUsereRepository.getByMobileAndCardCategory(entity.getMobile(), 2);
        if (ptable!=null)
            return BaseResultDto.error("手机号已注册");

        int nameLength = entity.getLastName().length()+entity.getFirstName().length();
        if (nameLength>23 || nameLength<2)
            return BaseResultDto.error("parameter_error");

        String code = entity.getCountry();
        CardIdTypeConfigTable idTypeConfigTable = cardIdTypeConfigRepository.findByCode(code);
        if (idTypeConfigTable != null) {
            String idType = idTypeConfigTable.getIdType();
            if (StringUtils.isNotEmpty(idType)) {
                List<String> idTypes;
                if (idType.contains(",")) {
                    idTypes = Arrays.asList(idType.split(","));
                } else {
                    idTypes = Collections.singletonList(idType);
                }
                if (!idTypes.contains(entity.getIdType())){
                    return BaseResultDto.error("id_type_error");
                }
            }
        }

        CardMerchantUserTable table = new CardMerchantUserTable();
        BeanUtils.copyProperties(entity, table);
        table.setMailingCountry(entity.getCountry());
        table.setMailingTown(entity.getTown());
        table.setMailingPostCode(entity.getPostCode());
        table.setMailingAddress(entity.getAddress());
        table.setMailingAddressCn(entity.getAddressCn());
        table.setMailingMobile(entity.getMobile());
        table.setMailingAreaCode(entity.getAreaCode());
        try{
            table.setUniqueId(UUID.randomUUID().toString().replace("-", ""));
            table.setAddTime(new Date());
            table.setCardCategory(2);
            table.setAuthStatus(0);
            merchantUsereRepository.save(table);

            CardKycStatusTable kycStatusTable = new CardKycStatusTable();
            kycStatusTable.setUniqueId(table.getUniqueId());
            kycStatusTable.setStatus(1);
            kycStatusTable.setCardCategory(2);
            kycStatusTable.setAddTime(new Date());
            kycStatusRepository.save(kycStatusTable);

            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setOperateUser(entity.getOperateUser());
            operateTable.setOperateType(1);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(table.getUniqueId());
            cardOperateRepository.save(operateTable);

            return BaseResultDto.success("success", table.getId());
        }catch (Exception e){
            log.error("商户用户注册失败", e);
            throw new ServiceException("商户用户注册失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateMerchantUser(CardMerchantUserEntity entity) throws ServiceException {
        CardMerchantUserTable etable = merchantUsereRepository.getByEmailAndCardCategory(entity.getEmail(), 2);
        if (etable!=null)
            if (!entity.getUniqueId().equals(etable.getUniqueId()))
                return BaseResultDto.error("邮箱已存在");

        CardMerchantUserTable ptable = merchantUsereRepository.getByMobileAndCardCategory(entity.getMobile(), 2);
        if (ptable!=null)
            if (!entity.getUniqueId().equals(ptable.getUniqueId()))
                return BaseResultDto.error("手机号已存在");

        int nameLength = entity.getLastName().length()+entity.getFirstName().length();
        if (nameLength>23 || nameLength<2)
            return BaseResultDto.error("parameter_error");

        String code = entity.getCountry();
        CardIdTypeConfigTable idTypeConfigTable = cardIdTypeConfigRepository.findByCode(code);
        if (idTypeConfigTable != null) {
            String idType = idTypeConfigTable.getIdType();
            if (StringUtils.isNotEmpty(idType)) {
                List<String> idTypes;
                if (idType.contains(",")) {
                    idTypes = Arrays.asList(idType.split(","));
                } else {
                    idTypes = Collections.singletonList(idType);
                }
                if (!idTypes.contains(entity.getIdType())){
                    return BaseResultDto.error("id_type_error");
                }
            }
        }

        try {
            CardMerchantUserTable table = merchantUsereRepository.findFirstByCustomIdAndCardCategory(entity.getCustomId(), 2);
            BeanUtils.copyProperties(entity,table);
            table.setMailingCountry(entity.getCountry());
            table.setMailingTown(entity.getTown());
            table.setMailingPostCode(entity.getPostCode());
            table.setMailingAddress(entity.getAddress());
            table.setMailingAddressCn(entity.getAddressCn());
            table.setMailingMobile(entity.getMobile());
            table.setMailingAreaCode(entity.getAreaCode());
            table.setModifyTime(new Date());
            merchantUsereRepository.save(table);

            CardkycStatusDto kycStatusTable = kycStatusMapper.getKycApproveByUniqueId(table.getUniqueId());
            if (kycStatusTable==null)
                return BaseResultDto.error("审核记录不存在");

            // A new review record is only added when none is pending
            if (kycStatusTable.getStatus()!=1 && kycStatusTable.getStatus()!=2){
                CardKycStatusTable statusTable = new CardKycStatusTable();
                statusTable.setUniqueId(table.getUniqueId());
                statusTable.setStatus(1);
                statusTable.setCardCategory(2);
                statusTable.setAddTime(new Date());
                kycStatusRepository.save(statusTable);
            }

            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setOperateUser(entity.getOperateUser());
            operateTable.setOperateType(2);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(table.getUniqueId());
            cardOperateRepository.save(operateTable);

            return BaseResultDto.success();
        }catch (Exception e){
            log.error("商户用户信息更新失败", e);
            throw new ServiceException("商户用户信息更新失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateUserMailingAddress(WasabiSaveUserMailingAddressEntity entity) throws ServiceException {
        if (StringUtils.isNotEmpty(entity.getMailingAddress()) && entity.getMailingAddress().length()>200)
            return BaseResultDto.error("邮寄地址过长");

        CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(entity.getUniqueId());
        if (userTable == null)
            return BaseResultDto.error("用户不存在");

        BeanUtils.copyProperties(entity, userTable);
        merchantUsereRepository.save(userTable);

        return BaseResultDto.success();
    }

    /**
     * 查询商户用户及其审核状态
     */
    @Override
    public BaseResultDto merchantUserSingle(Long customId) throws ServiceException {
        CardMerchantUserTable userTable = merchantUsereRepository.getFirstByCustomId(customId);
        if (userTable == null)
            return BaseResultDto.success();

        MerchantUserDto dto = new MerchantUserDto();
        BeanUtils.copyProperties(userTable, dto);

        CardkycStatusDto kycTable = kycStatusMapper.getKycApproveByUniqueId(userTable.getUniqueId());
        if (kycTable!=null){
            dto.setApproveStatus(kycTable.getStatus());

            CustomKycApproveTable kycApproveTable = customKycApproveRepository.getFirstByExternalUserIdAndVerifyType(kycTable.getExternalUserId(), 6);
            if (kycApproveTable!=null)
                dto.setKycStatus(kycApproveTable.getStatus());
        }

        return BaseResultDto.success(dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto manualSubmitKyc(CardKycApproveEntity entity) throws ServiceException {
        CardKycStatusTable table = kycStatusRepository.findFirstById(entity.getId());
        if (table == null)
            throw new ServiceException("认证信息不存在");

        if (table.getStatus().equals(entity.getStatus())){
            return BaseResultDto.success();
        }

        if (1 != table.getStatus())
            throw new ServiceException("用户已认证");

        BeanUtils.copyProperties(entity, table);
        table.setModifyTime(new Date());
        kycStatusRepository.save(table);

        String status = null;
        CardMerchantUserTable merchantUserTable = merchantUsereRepository.findByUniqueId(table.getUniqueId());
        if (Constants.REJECTED_STATUS.equals(table.getStatus())){
            merchantUserTable.setKycVerifyUrl(null);
            merchantUserTable.setApplicantId(null);
            merchantUsereRepository.save(merchantUserTable);

            status = "fail";
        }else if (Constants.PASSED_STATUS.equals(table.getStatus())){
            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(entity.getCId());
            if (walletTable==null){
                walletTable = new UcardWalletTable();
                walletTable.setCustomId(merchantUserTable.getCustomId());
                walletTable.setCId(merchantUserTable.getCId());
                walletTable.setBalance(BigDecimal.ZERO);
                ucardWalletRepository.save(walletTable);
            }

            status = "success";
        }

        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(4);
        operateTable.setStatus(status);
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(merchantUserTable.getUniqueId());
        cardOperateRepository.save(operateTable);

        if (Constants.REJECTED_STATUS.equals(table.getStatus())){
            this.sendUserInfoReviewFailEmail(merchantUserTable, Long.valueOf(entity.getApproveDesc()));
        }else if (Constants.PASSED_STATUS.equals(table.getStatus())){
            this.sendUserInfoReviewSuccessEmail(merchantUserTable);
        }

        return BaseResultDto.success();
    }

    /**
     * 开卡申请
     */
    @Override
    public BaseResultDto applyCard(CardApplyEntity entity) throws Exception {
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(entity.getUniqueId());
        if (null == userTable)
            throw new ServiceException("info_not_found");

        CardKycStatusTable kycStatusTable = kycStatusRepository.getFirstByUniqueIdAndStatus(entity.getUniqueId(), 2);
        if (kycStatusTable == null)
            return BaseResultDto.error("kyc审核未完成，请等待kyc审核通过");

        CardApplyTable table = cardApplyMapper.findByUniqueIdAndCardTypeId(entity.getUniqueId(), entity.getCardTypeId());
        if (table!=null)
            return BaseResultDto.error("已存在开卡申请记录");

        table = new CardApplyTable();
        BeanUtils.copyProperties(entity, table);
        table.setLastName(userTable.getLastName());
        table.setFirstName(userTable.getFirstName());
        table.setAreaCode(userTable.getAreaCode());
        table.setMobile(userTable.getMobile());
        table.setMailingCountry(userTable.getMailingCountry());
        table.setMailingTown(userTable.getMailingTown());
        table.setMailingPostCode(userTable.getMailingPostCode());
        table.setEmail(userTable.getEmail());
        table.setMailingAddress(userTable.getMailingAddress());
        table.setMailingAddressCn(userTable.getMailingAddressCn());
        table.setMailingAreaCode(userTable.getMailingAreaCode());
        table.setMailingMobile(userTable.getMailingMobile());
        table.setAddTime(new Date());
        table.setTradeType(1);
        table.setApproveStatus(1);

        /**检测是否需要创建持卡人*/
        CardTypeTable typeTable = cardTypeRepository.findByCardTypeId(entity.getCardTypeId());
        if (typeTable.getNeedCardHolder()){
            /**获取已有持卡人信息*/
            CardApplyTable cardApplyTable = cardApplyRepository.getFirstByUniqueIdAndCardTypeIdAndHolderStatus(entity.getUniqueId(), entity.getCardTypeId(), "pass_audit");
            WasabiConfig config = this.getWasabiConfig();
            if (cardApplyTable != null){
                //沿用已有持卡人
                table.setHolderMerchantOrderNo(cardApplyTable.getHolderMerchantOrderNo());
                table.setHolderStatus(cardApplyTable.getHolderStatus());
                table.setHolderDescription(cardApplyTable.getHolderDescription());
                table.setStatusFlowLocation(cardApplyTable.getStatusFlowLocation());
                table.setHolderId(cardApplyTable.getHolderId());
                table.setRespMsg(cardApplyTable.getRespMsg());
            }else {
                //需要创建持卡人
                table.setHolderMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            }
        }

        if (entity.getDiscountType()==null){
            table.setTradeStatus(2);
            cardApplyRepository.save(table);

            this.sendApplyCardReviewEmail(table);
        }else {
            if (1 == entity.getDiscountType()){
                AccountInfoListEntity accountEntity = new AccountInfoListEntity();
                accountEntity.setCustomId(userTable.getCustomId());
                accountEntity.setPlatform(entity.getPlatform());
                accountEntity.setLogin(entity.getLogin());

                AccountInfoDto dto = accountInfoFeignService.accountDropdownSingle(accountEntity);

                SysConfigTable applyConfigTable = sysConfigService.getByCode("WASABI_CARD_APPLY_AMOUNT");
                if (applyConfigTable == null)
                    throw ServiceException.exception("system_error");
                if (new BigDecimal(dto.getBalance().floatValue()).compareTo(new BigDecimal(applyConfigTable.getValue()))<0)
                    throw ServiceException.exception("账户余额不足");

                String serial = GetRandom.getOrderNo("CARD");
                table.setTradeStatus(1);
                table.setSerial(serial);
                cardApplyRepository.save(table);

                FinanceBalanceAddEntity financeBalanceAddEntity = new FinanceBalanceAddEntity();
                financeBalanceAddEntity.setAmount(new BigDecimal(applyConfigTable.getValue()).negate());
                financeBalanceAddEntity.setSerial(serial);
                financeBalanceAddEntity.setLogin(entity.getLogin());
                financeBalanceAddEntity.setCallbackMq("WASABI_CARD_APPLY_CALLBACK");
                mqSendService.send("FINANCE_BALANCE_INFO", JSONObject.toJSONString(financeBalanceAddEntity));

            }else if (2 == entity.getDiscountType()){
                CustomInfoTable infoTable = customInfoRepository.findFirstById(userTable.getCustomId());
                if (infoTable.getCardApplyReduction()==null || infoTable.getCardApplyReduction() <=0)
                    throw ServiceException.exception("开卡减免次数不足");

                infoTable.setCardApplyReduction(infoTable.getCardApplyReduction()-1);
                customInfoRepository.save(infoTable);

                table.setTradeStatus(2);
                cardApplyRepository.save(table);

                this.sendApplyCardReviewEmail(table);
            }
        }

        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(5);
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(entity.getUniqueId());
        cardOperateRepository.save(operateTable);

        return BaseResultDto.success();
    }

}
