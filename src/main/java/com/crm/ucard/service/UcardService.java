package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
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
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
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
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.config.UcardConfig;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * UCard功能相关服务接口
 */
public interface UcardService {

    /**
     * 卡类型分页查询
     * @param entity
     * @return 返回分页查询结果
     * @throws ServiceException 操作异常
     */
    ResultWithPagerDto<CardTypeDto> getCardTypePageList(CardTypePageEntity entity) throws ServiceException;

    /**
     * 卡类型查询
     * @return 返回查询结果
     * @throws ServiceException 操作异常
     */
    BaseResultDto getCardTypes() throws ServiceException;

    /**
     * 商户用户分页查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<MerchantUserDto> getMerchantUserPageList(MerchantUserPageEntity entity) throws ServiceException;

    /**
     * 商户用户查询全部
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<MerchantAccountDto>> queryMerchantAccount() throws ServiceException;

    /**
     * 商户用户注册
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto registerMerchantUser(MerchantUserEntity entity) throws ServiceException;

    /**
     * 修改商户用户
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto updateMerchantUser(MerchantUserEntity entity) throws ServiceException;

    /**
     * 商户认证信息提交记录分页列表
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<CardKycStatusDto> getKycPageList(CardKycStatusPageEntity entity) throws ServiceException;

    /**
     * KYC 附件上传
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto uploadKycAttachment(KycAttachmentUploadEntity entity) throws ServiceException;

    /**
     * 认证信息提交
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto submitKyc(KycEntity entity) throws ServiceException;

    /**
     * 认证信息查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<KycStatusDto> queryKycStatus(KycEntity entity) throws ServiceException;

    /**
     * 申请开卡
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto applyCard(CardApplyEntity entity) throws ServiceException;

    /**
     * 开卡状态查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto queryApplyProgress(CardApplyProgressEntity entity) throws ServiceException;

    /**
     * 申请卡列表信息分页查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<CardApplyDto> getCardApplyPageList(CardApplyPageEntity entity) throws ServiceException;

    /**
     * 卡列表信息分页查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<UcardCardDto> getCardPageList(CardPageEntity entity) throws ServiceException;

    /**
     * 卡激活
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardActivateDto> activateCard(CardActivateEntity entity) throws ServiceException;

    /**
     * 卡充值
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardRechargeDto> rechargeCard(CardRechargeEntity entity) throws ServiceException;

    /**
     * 充值试算
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardRechargeEstimateDto> queryRechargeEstimate(CardRechargeEstimateEntity entity) throws ServiceException;

    /**
     * 充值订单详情查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardRechargeOrderDto> queryRechargeOrder(CardRechargeOrderQueryEntity entity) throws ServiceException;

    /**
     * 充值记录查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardRechargeOrderListDto> queryRechargeRecords(CardRechargeRecordQueryEntity entity) throws ServiceException;

    /**
     * 充值记录分页查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(CardRechargePageEntity entity) throws ServiceException;

    /**
     * 卡余额查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto queryCardBalance(CardBalanceEntity entity) throws ServiceException;

    /**
     * 重置交易密码
     * @param entity
     * @return
     */
    BaseResultDto resetPassword(CardOperateEntity entity) throws ServiceException;

    /**
     * 卡交易记录分页查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<CardTransacOrderDto> getTransacOrderPageList(CardTransacOrderPageEntity entity) throws ServiceException;

    /**
     * 卡账单查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardTransacOrderListDto> queryTransactions(CardTransacQueryEntity entity) throws ServiceException;

    /**
     * 挂失冻结
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardFreezeDto> freezeCard(CardOperateEntity entity) throws ServiceException;

    /**
     * 解挂解冻
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<CardFreezeDto> unfreezeCard(CardOperateEntity entity) throws ServiceException;

    /**
     * 查询可用银行和付款细节所需参数
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<GlobalTransferBankDto>> queryBankList() throws ServiceException;

    /**
     * 实时兑换汇率查询
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<GlobalExchangeRateDto> queryExchangeRate(GlobalExchangeRateEntity entity) throws ServiceException;

    /**
     * 全球卡转账（转账信息校验）
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto validateTransfer(GlobalPaymentEntity entity) throws ServiceException;

    /**
     * 全球卡转账（汇款人信息校验）
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto validatePayer(GlobalPayerEntity entity) throws ServiceException;

    /**
     * 全球卡转账（收款人信息校验）
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto validatePayee(GlobalPayeeEntity entity) throws ServiceException;

    /**
     * 全球卡转账（出款）
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<GlobalPaymentDto> transfer(GlobalPaymentEntity entity) throws ServiceException;

    /**
     * 查询订单列表
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<GlobalPaymentOrderListDto> queryOrderList(GlobalTransferOrderEntity entity) throws ServiceException;

    /**
     * 分页查询订单列表
     * @param entity
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<GlobalPaymentOrderDto> queryOrderPageList(GlobalPaymentPageEntity entity) throws ServiceException;

    /**
     * 订单投诉提交
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto submitDispute(GlobalSubmitDisputeEntity entity) throws ServiceException;

    /**
     * 查询订单结果和详细信息
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<GlobalOrderInfoDto> queryOrderResult(GlobalOrderQueryEntity entity) throws ServiceException;

    /**
     * 全球转账结果通知处理
     * @param notifyDto
     * @param config UCard配置
     * @throws ServiceException
     */
    void handleGlobalTransferNotify(GlobalTransferNotifyDto notifyDto, UcardConfig config) throws ServiceException;

    /**
     * 全球转账提交结果回调
     * @param notifyDto
     * @param config UCard配置
     * @throws ServiceException
     */
    void handleGlobalTransferSubmitNotify(GlobalTransferSubmitNotifyDto notifyDto, UcardConfig config) throws ServiceException;

    /**
     * kyc认证状态回调
     * @param notifyDto
     * @param config UCard配置
     * @throws ServiceException
     */
    void handleKycNotify(KycNotifyDto notifyDto, UcardConfig config) throws ServiceException;

    /**
     * 卡充值结果通知处理
     * @param notifyDto
     * @param config UCard配置
     * @throws ServiceException
     */
    void handleCardRecharge(CardRechargeNotifyDto notifyDto, UcardConfig config) throws ServiceException;

    /**
     * 卡开卡通知
     * @param notifyDto
     * @throws ServiceException
     */
    void handleCardActivate(CardActivateNotifyDto notifyDto) throws ServiceException;

    /**
     * 卡冻结状态回调
     * @param notifyDto
     * @throws ServiceException
     */
    void handleCardFreeze(CardFreezeNotifyDto notifyDto) throws ServiceException;

    /**
     * 卡3DS校验
     * @param notifyDto
     * @throws ServiceException
     */
    void handleVerify3DS(CardVerify3DSNotifyDto notifyDto) throws ServiceException;

    /**
     * 账单明细事件回调通知
     * @param notifyDto
     * @throws ServiceException
     */
    void handCardBillStatement(CardTransacOrderNotifyDto notifyDto) throws ServiceException;

    /**
     * 上传文件
     * @param file
     * @return
     * @throws ServiceException
     */
    String uploadFile(MultipartFile file) throws ServiceException;

    /**
     * 获取国家列表
     * @param entity
     * @return
     */
    List<CardCountryDto> getCardCountryList(CardCountryEntity entity);

    /**
     * 查询订单信息
     * @throws ServiceException
     */
    void queryOrderInfo() throws ServiceException;
}
