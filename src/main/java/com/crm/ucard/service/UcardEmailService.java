package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvVerifyEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardVerifyGoogleCodeEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletDepositTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletWithdrawTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 邮箱发送邮件 Service
 */
public interface UcardEmailService {

    /**
     * 创建查询CVV验证码邮件实体
     *
     * @param cardSendEmailCodeEntity 发送邮件条件
     * @return 邮箱发送实体类
     */
    SysEmailSendEntity createQueryCvvSendEmailCodeSysEmailEntity(CardSendEmailCodeEntity cardSendEmailCodeEntity);

    /**
     * 发送用户信息审核通过邮件
     *
     * @param cardMerchantUser 卡商户用户实体类
     * @throws ServiceException
     */
    void sendUserInfoReviewSuccessEmail(CardMerchantUserTable cardMerchantUser) throws ServiceException;

    /**
     * 发送用户信息审核未通过邮件
     *
     * @param user 用户信息
     * @param operatorId 操作员工ID
     * @throws ServiceException
     */
    void sendUserInfoReviewFailEmail(CardMerchantUserTable user, Long operatorId) throws ServiceException;

    /**
     * 发送申请开卡邮件
     *
     * @param apply apply申请卡申请表
     */
    void sendApplyCardReviewEmail(CardApplyTable apply) throws Exception;

    /**
     * 发送Ucard开卡成功邮件
     *
     * @param card 卡信息
     * @throws Exception
     */
    void sendOpenCardSuccessEmail(UcardCardTable card) throws Exception;

    /**
     * 发送开卡审核失败邮件
     *
     * @param user 用户
     * @param operatorId 操作员工ID
     */
    void sendOpenCardApprovalFailEmail(CardMerchantUserTable user, Long operatorId) throws ServiceException;

    /**
     * 发送激活卡成功邮件
     *
     * @param card 卡信息
     * @throws ServiceException
     */
    void sendActivateCardSuccessEmail(UcardCardTable card) throws ServiceException;

    /**
     * 钱包卡充值审核邮件
     *
     * @param user 用户
     * @param cardNumber 卡号
     * @param amount 充值金额
     * @param rechargeFee 充值手续费
     * @param transactionTime 交易时间
     */
    void sendRechargeReviewEmail(CardMerchantUserTable user, String cardNumber, BigDecimal amount, BigDecimal rechargeFee, Date transactionTime) throws Exception;

    /**
     * 发送钱包卡充值成功
     *
     * @param user 用户
     * @param rechargeOrder 充值订单
     */
    void sendCardRechargeSuccessEmail(CardMerchantUserTable user, CardRechargeOrderTable rechargeOrder) throws ServiceException;

    /**
     * 发送卡充值审核失败邮件
     *
     * @param user 用户
     * @param rechargeOrder 充值订单
     * @param operatorId 操作员工ID
     * @throws ServiceException
     */
    void sendCardRechargeReviewFailEmail(CardMerchantUserTable user, CardRechargeOrderTable rechargeOrder, Long operatorId) throws ServiceException;

    /**
     * 发送卡修改密码成功邮件
     *
     * @param user 用户
     * @param cardNumber 卡号
     */
    void sendCardUpdatePasswordSuccessEmail(CardMerchantUserTable user, String cardNumber) throws ServiceException;

    /**
     * 发送用户上传照片邮件
     *
     * @param user 用户
     */
    void sendUserUploadPhotoEmail(CardMerchantUserTable user) throws ServiceException;

    /**
     * 发送用户激活码邮件
     *
     * @param user 商户用户
     * @param cardNumber 卡号
     * @param supplierNumber 供应商卡号
     */
    void sendUserActivationCodeEmail(CardMerchantUserTable user, String cardNumber, String supplierNumber) throws ServiceException;

    /**
     * 发送用户电子邮件3DS
     * @param user 用户
     * @param cardNumber 卡号
     * @param supplierNumber 供应商
     * @param webParams WebParams
     */
    void sendUser3dsEmail(CardMerchantUserTable user, String cardNumber, String supplierNumber, WasabiThird3dsTransactionDto webParams) throws ServiceException;

    /**
     * 发送用户电子邮件授权URL
     * @param user 商户用户
     * @param cardNumber 卡号
     * @param supplierNumber 供应商
     * @param webParams WebParams
     */
    public void sendUserAuthUrlEmail(CardMerchantUserTable user, String cardNumber, String supplierNumber, WasabiThird3dsTransactionDto webParams) throws ServiceException;

    /**
     * 发送用户全球订单审核邮件
     * @param merchantUser 商户用户
     * @param order 订单
     */
    void sendGlobalOrderReviewEmail(CardMerchantUserTable merchantUser, CardGlobalOrderTable order) throws Exception;

    /**
     * 发送全球订单审核失败邮件
     * @param merchantUser 商户用户
     * @param operatorId 操作员工ID
     * @param order 全球订单
     * @throws ServiceException
     */
    void sendGlobalOrderReviewFailEmail(CardMerchantUserTable merchantUser, Long operatorId, CardGlobalOrderTable order) throws ServiceException;

    /**
     * 发送全球订单补充资料邮件
     * @param merchantUser 商户用户
     * @param order 全球订单
     */
    void sendGlobalOrderSupplementaryDataEmail(CardMerchantUserTable merchantUser, CardGlobalOrderTable order) throws ServiceException;

    /**
     * 发送全球订单取消邮件
     * @param merchantUser 商户用户
     * @param order 全球订单
     */
    void sendGlobalOrderCancelEmail(CardMerchantUserTable merchantUser, CardGlobalOrderTable order) throws ServiceException;

    /**
     * 订单交易失败邮件
     *
     * @param merchantUser 商户用户
     * @param order 全球订单
     * @throws ServiceException
     */
    void sendGlobalOrderTransactionFailEmail(CardMerchantUserTable merchantUser, CardGlobalOrderTable order) throws ServiceException;

    /**
     * 发送订单交易成功的邮件
     *
     * @param merchantUser 商户用户
     * @param order 全球订单
     * @throws ServiceException
     */
    void sendGlobalOrderTransactionSuccessEmail(CardMerchantUserTable merchantUser, CardGlobalOrderTable order) throws ServiceException;

    /**
     * 发送 钱包充值成功邮件
     * @param ucardWalletDepositTable Ucard钱包充值表
     * @throws ServiceException
     */
    void sendWalletDepositSuccessEmail(UcardWalletDepositTable ucardWalletDepositTable) throws ServiceException;

    /**
     * 查询CVV
     * @param cardVerifyGoogleCodeEntity 查询CVV条件
     * @return 查询结果
     * @throws ServiceException
     */
    BaseResultDto cardQueryCvv(CardVerifyGoogleCodeEntity cardVerifyGoogleCodeEntity) throws ServiceException;

    /**
     * 验证谷歌验证码
     * @param cardVerifyGoogleCodeEntity 查询CVV条件
     * @throws ServiceException
     */
    void validateGoogleAuthenticatorCode(CardVerifyGoogleCodeEntity cardVerifyGoogleCodeEntity) throws ServiceException;

    /**
     * 根据邮箱发送CVV验证码
     * @param cardSendEmailCodeEntity 发送邮件验证码条件
     * @throws ServiceException
     */
    void queryCvvSendCode(CardSendEmailCodeEntity cardSendEmailCodeEntity) throws ServiceException;

    /**
     * 验证邮箱CVV Code
     * @param cardQueryCvvVerifyEmailCodeEntity 邮箱验证码条件
     * @return 验证的Code
     * @throws ServiceException
     */
    BaseResultDto queryCvvVerifyCode(CardQueryCvvVerifyEmailCodeEntity cardQueryCvvVerifyEmailCodeEntity) throws ServiceException;

    /**
     * 根据邮箱判断用户是否存在
     * @param email 邮箱
     * @throws ServiceException
     */
    void existByEmail(String email) throws ServiceException;

    /**
     * 发送邮箱验证过程
     * @param cardSendEmailCodeEntity 发送邮件验证码条件
     * @throws ServiceException
     */
    void sendEmailCode(CardSendEmailCodeEntity cardSendEmailCodeEntity) throws ServiceException;

    /**
     * 发送钱包充值成功邮件
     * @param ucardWalletRecordTable 卡充值记录
     * @param cardMerchantUserTable 商户用户
     * @throws ServiceException
     */
    void sendWalletRechargeSuccessEmail(UcardWalletRecordTable ucardWalletRecordTable, CardMerchantUserTable cardMerchantUserTable) throws ServiceException;

    /**
     * 钱包提现成功邮件
     *
     * @param amount 金额
     * @param fee 费用
     * @param time 时间
     * @param currency 币种
     * @throws ServiceException
     */
    void sendWalletWithdrawalSuccessEmail(BigDecimal amount, BigDecimal fee, Date time, String currency) throws ServiceException;

    /**
     * 钱包提现失败邮件
     *
     * @param ucardWalletWithdrawTable 卡提现表
     * @throws ServiceException
     */
    void sendWalletWithdrawalFailedEmail(UcardWalletWithdrawTable ucardWalletWithdrawTable) throws ServiceException;

    /**
     *  钱包提现审核邮件
     *
     * @param ucardWalletWithdrawTable 卡提现表
     */
    void sendWalletWithdrawalReviewEmail(UcardWalletWithdrawTable ucardWalletWithdrawTable) throws Exception;

    /**
     *  钱包提现审核失败邮件
     * @param ucardWalletWithdrawTable 卡提现表
     * @param operatorId 操作员工ID
     * @throws ServiceException
     */
    void sendWalletWithdrawalReviewFailEmail(UcardWalletWithdrawTable ucardWalletWithdrawTable, Long operatorId) throws ServiceException;
}
