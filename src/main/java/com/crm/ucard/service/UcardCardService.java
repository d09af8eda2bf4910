package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.Card3dsTransactionDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardCountryDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeUserDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.ucard.WalletBalanceDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.ucard.Card3dsTransactionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAccountDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoRefreshEntity;
import com.crm.rely.backend.core.entity.wasabi.CardMerchantUserEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPhotoUploadManuallyEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeDefaultAmountEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardUserRateConfigEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.core.entity.wasabi.WalletBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCancelEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiDepositApproveEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiSaveUserMailingAddressEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdateBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWithdrawEntity;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 卡 Service
 */
public interface UcardCardService {

    /**
     * 更新卡国家列表
     * @throws Exception
     */
    void cardUpdateCountry() throws Exception;

    /**
     * 保存Wasabi开卡类型列表
     * @throws Exception
     */
    void saveCardTypeList() throws Exception;

    /**
     * 查询可申请卡类型列表
     *
     * @param cardTypeEntity 卡类型查询条件
     * @return 可申请卡类型列表
     * @throws Exception
     */
    List<CardTypeUserDto> getCardTypeList(CardTypeEntity cardTypeEntity) throws Exception;

    /**
     * 注册商户用户
     *
     * @param cardMerchantUserEntity 注册用户信息
     * @return 注册结果
     * @throws ServiceException
     */
    BaseResultDto registerMerchantUser(CardMerchantUserEntity cardMerchantUserEntity) throws ServiceException;

    /**
     * 更新商户用户
     *
     * @param cardMerchantUserEntity 注册用户信息
     * @return 注册结果
     * @throws ServiceException
     */
    BaseResultDto updateMerchantUser(CardMerchantUserEntity cardMerchantUserEntity) throws ServiceException;

    /**
     * 保存用户邮寄地址调用Wasabi接口
     *
     * @param wasabiSaveUserMailingAddressEntity 保存用户邮寄地址Wasabi接口数据
     * @return 保存结果
     * @throws ServiceException
     */
    BaseResultDto updateUserMailingAddress(WasabiSaveUserMailingAddressEntity wasabiSaveUserMailingAddressEntity) throws ServiceException;

    /**
     * 根据商户ID查询用户信息
     * @param merchantUserId 商户用户ID
     * @return 用户信息
     * @throws ServiceException
     */
    BaseResultDto merchantUserSingle(Long merchantUserId) throws ServiceException;

    /**
     * 卡申请
     *
     * @param cardApplyEntity 卡申请实体类
     * @return 申请结果
     * @throws Exception
     */
    BaseResultDto applyCard(CardApplyEntity cardApplyEntity) throws Exception;

    /**
     * 卡申请审核
     *
     * @param cardApplyApproveEntity 卡申请审核实体类
     * @return 审核结果
     * @throws Exception
     */
    BaseResultDto cardApplyApprove(CardApplyApproveEntity cardApplyApproveEntity) throws Exception;

    /**
     * 更新卡物流状态
     * @param ucardCardTable ucard_card卡表数据
     * @throws ServiceException
     */
    void updateCardLogisticsStatus(UcardCardTable ucardCardTable) throws ServiceException;

    /**
     * 查询卡申请或开卡详情
     *
     * @param baseEntity 查询条件（卡申请ID）
     * @return 查询结果
     * @throws ServiceException
     */
    BaseResultDto cardApplyDetails(BaseEntity baseEntity) throws ServiceException;

    /**
     * 申请卡及开卡扣费回调
     * @param ucardWalletFundsDetailsTable 用户钱包资金变动实体
     * @throws Exception
     */
    void deductionCallback(FinanceBalanceTable ucardWalletFundsDetailsTable) throws Exception;

    /**
     * 供应商方申请卡失败或开卡失败回调
     *
     * @param cardApplyTable 卡申请表数据
     * @throws Exception
     */
    void failure(CardApplyTable cardApplyTable) throws Exception;

    /**
     * 申请卡及开卡退款回调 (退款流程)
     * @param ucardWalletFundsDetailsTable 用户钱包资金变动实体
     * @throws Exception
     */
    void refundCallback(FinanceBalanceTable ucardWalletFundsDetailsTable) throws Exception;

    /**
     * 供应商回调
     * @param cardApplyTable 卡申请实体类
     * @throws Exception
     */
    void callbackCardApplyProgress(CardApplyTable cardApplyTable) throws Exception;

    /**
     * 查询申请进度
     * @param cardApplyProgressEntity 查询申请进度实体类
     * @return 查询结果
     * @throws Exception
     */
    BaseResultDto queryApplyProgress(CardApplyProgressEntity cardApplyProgressEntity) throws Exception;

    /**
     * 激活卡
     * @param wasabiActiveCardEntity Wasabi激活卡实体类
     * @return 激活结果
     */
    BaseResultDto<WasabiActiveCardDto> activeCard(WasabiActiveCardEntity wasabiActiveCardEntity) throws Exception;

    /**
     * 查询Ucard余额信息
     *
     * @param wasabiBalanceInfoEntity Ucard余额信息实体类
     * @return 查询结果
     */
    BaseResultDto<WasabiBalanceInfoDto> getBalanceInfo(WasabiBalanceInfoEntity wasabiBalanceInfoEntity) throws ServiceException;

    /**
     * 更新ucard余额
     * @param wasabiUpdateBalanceEntity Ucard更新余额实体类
     * @return 更新结果
     * @throws ServiceException
     */
    BaseResultDto updateBalance(WasabiUpdateBalanceEntity wasabiUpdateBalanceEntity) throws ServiceException;

    /**
     * 冻结卡
     *
     * @param wasabiFreezeAndUnfreezeEntity Ucard冻结解冻实体类
     * @return 冻结结果
     * @throws Exception
     */
    BaseResultDto cardFreeze(WasabiFreezeAndUnfreezeEntity wasabiFreezeAndUnfreezeEntity) throws Exception;

    /**
     * 解冻卡
     *
     * @param wasabiFreezeAndUnfreezeEntity Ucard冻结解冻实体类
     * @return 解冻结果
     * @throws Exception
     */
    BaseResultDto cardUnfreeze(WasabiFreezeAndUnfreezeEntity wasabiFreezeAndUnfreezeEntity) throws Exception;

    /**
     * 充值卡
     *
     * @param wasabiBalanceEntity Ucard充值实体类
     * @return 充值结果
     * @throws Exception
     */
    BaseResultDto cardDeposit(WasabiBalanceEntity wasabiBalanceEntity) throws Exception;

    /**
     * 自定义金额充值审核
     *
     * @param wasabiDepositApproveEntity Ucard充值审核实体类
     * @return 审核结果
     * @throws Exception
     */
    BaseResultDto cardDepositApprove(WasabiDepositApproveEntity wasabiDepositApproveEntity) throws Exception;

    /**
     * 提现卡
     *
     * @param wasabiWithdrawEntity Ucard提现实体类
     * @return 提现结果
     * @throws Exception
     */
    BaseResultDto cardWithdraw(WasabiWithdrawEntity wasabiWithdrawEntity) throws Exception;

    /**
     * 注销卡
     *
     * @param wasabiCancelEntity Ucard注销实体类
     * @return 注销结果
     * @throws Exception
     */
    BaseResultDto cardCancel(WasabiCancelEntity wasabiCancelEntity) throws Exception;

    /**
     * 查询钱包余额
     * @param walletBalanceEntity 查询钱包余额条件
     * @return 钱包余额
     * @throws ServiceException
     */
    BaseResultDto<WalletBalanceDto> walletBalance(WalletBalanceEntity walletBalanceEntity) throws ServiceException;

    /**
     * 卡钱包流水分页列表
     *
     * @param cardWalletRecordPageEntity 卡钱包记录分页查询条件
     * @return 卡钱包流水分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardWalletRecordDto> getCardWalletRecordPageList(CardWalletRecordPageEntity cardWalletRecordPageEntity) throws ServiceException;

    /**
     * 查询充值订单
     * @param cardRechargeOrderQueryEntity  充值订单查询条件
     * @return 订单详情
     */
    BaseResultDto queryDepositOrder(CardRechargeOrderQueryEntity cardRechargeOrderQueryEntity) throws Exception;

    /**
     * 修改密码
     * @param wasabiUpdatePinEntity 卡信息
     * @return 修改结果
     * @throws Exception
     */
    BaseResultDto<WasabiUpdatePinDto> updatePin(WasabiUpdatePinEntity wasabiUpdatePinEntity) throws Exception;

    /**
     * 查询职业列表
     * @return 查询结果
     * @throws ServiceException
     */
    BaseResultDto<List<WasabiOccupationsDto>> getOccupationList() throws ServiceException;

    /**
     * ucard职业表更新
     * @throws Exception
     */
    void updateOccupationList() throws Exception;

    /**
     * 激活卡供应商回调
     * @param ucardCardTable 卡表
     * @throws Exception
     */
    void activateCallback(UcardCardTable ucardCardTable) throws Exception;

    /**
     * 刷新卡信息
     * @param cardInfoRefreshEntity 查询卡信息
     * @return 查询结果
     * @throws Exception
     */
    BaseResultDto refreshCardInfo(CardInfoRefreshEntity cardInfoRefreshEntity) throws Exception;

    /**
     * 查询激活码
     * @param wasabiThird3dsTransactionEntity 查询激活码Wasabi实体类
     * @return 查询结果
     * @throws Exception
     */
    BaseResultDto<WasabiThird3dsTransactionDto> getActivationCode(WasabiThird3dsTransactionEntity wasabiThird3dsTransactionEntity) throws Exception;

    /**
     * 查询后台操作卡信息列表
     * @param cardOperatePageEntity 查询参数实体类
     * @return 查询结果
     */
    ResultWithPagerDto<CardOperateDto> queryOperatePageList(CardOperatePageEntity cardOperatePageEntity) throws ServiceException;

    /**
     * 充值卡默认
     * @param cardRechargeDefaultAmountEntity 充值卡默认条件实体类
     * @return 充值卡默认结果
     * @throws Exception
     */
    BaseResultDto rechargeDefaultAmount(CardRechargeDefaultAmountEntity cardRechargeDefaultAmountEntity) throws Exception;

    /**
     * 查询提现记录
     *
     * @param cardWithdrawPageEntity 提现信息
     * @return 提现记录
     * @throws ServiceException
     */
    ResultWithPagerDto<CardWithdrawDto> queryCardWithdrawPage(CardWithdrawPageEntity cardWithdrawPageEntity) throws ServiceException;

    /**
     * 查询3ds交易记录
     *
     * @param card3dsTransactionPageEntity 3ds交易信息
     * @return 3ds交易记录
     * @throws ServiceException
     */
    ResultWithPagerDto<Card3dsTransactionDto> queryCard3dsTransactionPage(Card3dsTransactionPageEntity card3dsTransactionPageEntity) throws ServiceException;

    /**
     * 上传用户自拍照
     * @param cardPhotoUploadManuallyEntity 用户自拍照条件表
     * @return 上传结果
     * @throws ServiceException
     */
    BaseResultDto uploadCardPhotoManually(CardPhotoUploadManuallyEntity cardPhotoUploadManuallyEntity) throws ServiceException;

    /**
     * 卡费率配置
     * @param cardUserRateConfigEntity 卡费率配置条件
     * @return 配置结果
     * @throws ServiceException
     */
    BaseResultDto cardUserRateConfig(CardUserRateConfigEntity cardUserRateConfigEntity) throws ServiceException;

    /**
     * 查询Ucard账户列表
     *
     * @return 查询结果
     * @throws ServiceException
     */
    BaseResultDto<List<MerchantUserDto>> queryUcardUserList() throws ServiceException;

    /**
     * 卡申请分页列表
     *
     * @param applyPageEntity 卡申请分页查询条件
     * @return 卡申请表分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardApplyDto> getCardApplyPageList(CardApplyPageEntity applyPageEntity) throws ServiceException;

    /**
     * 卡充值分页列表
     *
     * @param cardRechargePageEntity 卡充值分页条件
     * @return 卡充值分页列表
     * @throws ServiceException
     */
    BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(CardRechargePageEntity cardRechargePageEntity) throws ServiceException;

    /**
     * 查询Ucard国家列表
     * @param cardCountryEntity 查询Ucard国家条件
     * @return 国家列表
     */
    List<CardCountryDto> getCardCountryList(CardCountryEntity cardCountryEntity);

    /**
     * 卡交易数量分页列表
     *
     * @param cardTransacOrderPageEntity 卡交易查询条件
     * @return 卡交易数量分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardTransacOrderDto> getTransacOrderPageList(CardTransacOrderPageEntity cardTransacOrderPageEntity) throws ServiceException;

    /**
     * 卡类型分页列表
     *
     * @param cardTypePageEntity 卡类型分页查询条件
     * @return 卡类型分页表
     * @throws Exception
     */
    ResultWithPagerDto<CardTypeDto> getCardTypePageList(CardTypePageEntity cardTypePageEntity) throws Exception;

    /**
     * 商户用户分页列表
     *
     * @param merchantUserPageEntity 商户用户分页查询条件
     * @return 商户用户分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<MerchantUserDto> getMerchantUserPageList(MerchantUserPageEntity merchantUserPageEntity) throws ServiceException;

    /**
     * 卡列表分页列表
     *
     * @param cardPageEntity Ucard卡分页查询条件
     * @return Ucard卡分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<UcardCardDto> getCardPageList(CardPageEntity cardPageEntity) throws ServiceException;

    /**
     * 查询Ucard卡列表
     * @param cardPageEntity Ucard卡查询条件
     * @return Ucard卡
     * @throws ServiceException
     */
    List<UcardCardDto> getCardList(CardPageEntity cardPageEntity) throws ServiceException;

    /**
     * 查询Ucard卡
     * @param singleLongEntity Ucard卡ID
     * @return Ucard卡
     * @throws ServiceException
     */
    UcardCardDto getCardSingle(SingleLongEntity singleLongEntity) throws ServiceException;

    /**
     * 查询交易信息
     * @param singleLongEntity 交易订单ID
     * @return 交易订单信息
     * @throws ServiceException
     */
    CardTransacOrderDto getTransactionSingle(SingleLongEntity singleLongEntity) throws ServiceException;

    /**
     * Ucard账户下拉框
     * @param cardAccountDropdownEntity Ucard账户条件
     * @return Ucard账户下拉列表
     * @throws Exception
     */
    BaseResultDto cardAccountDropdown(CardAccountDropdownEntity cardAccountDropdownEntity) throws Exception;

    /**
     * 查询Ucard开卡信息
     *
     * @param cardInfoQueryEntity Ucard开卡查询信息
     * @return Ucard开卡信息
     * @throws ServiceException
     */
    BaseResultDto queryCardInfoByCardNumber(CardInfoQueryEntity cardInfoQueryEntity) throws ServiceException;
}
