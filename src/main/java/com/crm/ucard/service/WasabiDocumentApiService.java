/*
 * Declares the operations of a card API client: reference lookups such as regions, cities, area
 * codes, card types, occupations, currencies, states, bank cities and exchange rates, file upload
 * and checks, work orders, merchant and wallet balances, the card lifecycle, transfers and RFI
 * submission. getWasabiConfig returns a WasabiConfig, the type that openCard, getHolderInfo,
 * cardDeposit, withdraw, createHolderV2, updateHolderV2 and transactionTransfer take as an
 * explicit argument; the other methods take none. verifySignature returns void, so a bad signature
 * can only be reported by throwing.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAccountInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardSensitiveDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardTypesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFreezeAndUnfreezeV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMobileAreaCodeDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOpenCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRegionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiStatesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDetailDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWorkSubmitAndListDto;
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableBankCitiesEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableFieldParamsEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCancelEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCityEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiHolderQueryEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiOpenCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionDetailEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkSubmitEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Results come in different shapes, and callers must unwrap each one to match. Some methods wrap
 * them in BaseResultDto, while openCard, cardDeposit, withdraw, createHolderV2 and updateHolderV2
 * return ResultData. getWalletDepositTransactionList is paged through ResultWithPagerDto, and the
 * rest return a DTO or List directly. validatedFile, openCard, getHolderInfo, cardDeposit and
 * updateHolderV2 declare only ServiceException, and every other method declares Exception.
 * getCardSensitive takes WasabiBalanceInfoEntity, the same request type as getBalanceInfo, so
 * changing that entity affects both calls.
 */
public interface WasabiDocumentApiService {

  /**
   * 校验签名
   *
   * @param wasabiConfig
   * @param signature
   */
  void verifySignature(TwoTuple<String, String> wasabiConfig, String signature) throws Exception;

  /**
   * 获取接口信息和公私钥
   * @return
   * @throws Exception
   */
  WasabiConfig getWasabiConfig() throws Exception;

  /**
   * 获取地区列表
   * @return
   * @throws Exception
   */
  BaseResultDto<List<WasabiRegionDto>> getRegionList() throws Exception;

  /**
   * 获取城市列表
   * @param wasabiRegionEntity
   */
  BaseResultDto<List<WasabiCityDto>> getCityList(WasabiCityEntity wasabiRegionEntity) throws Exception;

  /**
   * 获取城市列表
   * @param wasabiRegionEntity
   */
  BaseResultDto<List<WasabiCityV2Dto>> getCityV2List(WasabiCityEntity wasabiRegionEntity) throws Exception;

  /**
   * 获取手机区号
   * @throws Exception
   */
  BaseResultDto<List<WasabiMobileAreaCodeDto>> getMobileAreaCode() throws Exception;

  /**
   * 上传图片
   * @param fileName 名称
   * @param base64File
   * @return
   * @throws Exception
   */
  String uploadFile(String fileName, String base64File) throws Exception;

  /**
   * 校验文件格式
   * @param file
   * @throws Exception
   */
  void validatedFile(MultipartFile file) throws ServiceException;

  /**
   * 工单提交
   * @param wasabiWorkSubmitEntity
   * @return
   */
  BaseResultDto<WasabiWorkSubmitAndListDto> workSubmit(WasabiWorkSubmitEntity wasabiWorkSubmitEntity) throws Exception;

  /**
   * 工单列表
   */
  BaseResultDto<List<WasabiWorkSubmitAndListDto>> workList(WasabiWorkListEntity wasabiWorkListEntity) throws Exception;

  /**
   * 获取商户可用余额
   */
  BaseResultDto<List<WasabiAccountInfoDto>> queryMerchantAccount() throws Exception;

  /**
   * 卡钱包充值
   */
  BaseResultDto<WasabiWalletDepositDto> walletDeposit(WasabiWalletDepositEntity wasabiWalletDepositEntity) throws Exception;

  /**
   * 充值记录
   */
  ResultWithPagerDto<WasabiWalletDepositTransactionDto> getWalletDepositTransactionList(WasabiWalletDepositTransactionEntity wasabiWalletDepositTransactionEntity) throws Exception;

  /**
   * 卡种类型列表
   */
  List<WasabiCardTypesDto> getCardTypeList() throws Exception;

  /**
   * 开卡
   */
  ResultData<List<WasabiOpenCardDto>> openCard(WasabiOpenCardEntity wasabiOpenCardEntity,WasabiConfig wasabiConfig) throws ServiceException;

  /**
   * 查询持卡人信息
   */
  List<WasabiHolderQueryDto> getHolderInfo(WasabiHolderQueryEntity wasabiHolderQueryEntity,WasabiConfig config) throws ServiceException;

  /**
   * 激活卡
   */
  WasabiActiveCardDto activeCard(WasabiActiveCardEntity wasabiActiveCardEntity) throws Exception;

  /**
   * 获取卡信息
   */
  WasabiCardInfoDto getCardInfo(WasabiCardInfoEntity wasabiCardInfoEntity) throws Exception;

  /**
   * 获取敏感信息
   */
  WasabiCardSensitiveDto getCardSensitive(WasabiBalanceInfoEntity wasabiBalanceInfoEntity) throws Exception;

  /**
   * 获取卡余额以及流水
   */
  BaseResultDto<WasabiBalanceInfoDto> getBalanceInfo(WasabiBalanceInfoEntity wasabiBalanceInfoEntity) throws Exception;

  /**
   * 冻结卡片
   */
  WasabiFreezeAndUnfreezeV2Dto freezeV2(WasabiFreezeAndUnfreezeEntity wasabiFreezeAndUnfreezeEntity) throws Exception;

  /**
   * 解冻卡片
   */
  WasabiFreezeAndUnfreezeV2Dto unfreezeV2(WasabiFreezeAndUnfreezeEntity wasabiFreezeAndUnfreezeEntity) throws Exception;

  /**
   * 卡片充值
   */
  ResultData<WasabiDepositDto> cardDeposit(WasabiBalanceEntity wasabiBalanceEntity,WasabiConfig wasabiConfig) throws ServiceException;

  /**
   * 卡片提现
   */
  ResultData<WasabiDepositDto> withdraw(WasabiBalanceEntity wasabiBalanceEntity,WasabiConfig wasabiConfig) throws Exception;

  /**
   * 关闭卡片
   */
  WasabiDepositDto cardCancel(WasabiCancelEntity wasabiCancelEntity) throws Exception;

  /**
   * 更新卡密码
   */
  WasabiUpdatePinDto updatePin(WasabiUpdatePinEntity wasabiUpdatePinEntity) throws Exception;

  /**
   * 查询交易列表
   */
  List<WasabiTransactionDto> getCardTransactionList(WasabiTransactionEntity wasabiTransactionEntity) throws Exception;

  /**
   * 查询预授权交易列表
   */
  BaseResultDto<List<WasabiAuthTransactionDto>> getAuthTransactionList(WasabiAuthTransactionEntity wasabiAuthTransactionEntity) throws Exception;

  /**
   * 获取3DS交易列表
   */
  List<WasabiThird3dsTransactionDto> getThird3dsTransactionList(WasabiThird3dsTransactionEntity wasabiThirdTransactionEntity) throws Exception;

  /**
   * 获取职业列表
   */
  List<WasabiOccupationsDto> getHolderOccupations() throws Exception;

  /**
   * 创建持卡人
   * @param wasabiUserEntity
   * @return
   * @throws Exception
   */
  ResultData<WasabiUserDto> createHolderV2(WasabiUserEntity wasabiUserEntity,WasabiConfig config) throws Exception;

  /**
   * 更新持卡人个人信息
   */
  ResultData<WasabiUserDto> updateHolderV2(WasabiUserEntity wasabiUserEntity,WasabiConfig config) throws ServiceException;

  /**
   * 获取激活码
   */
  WasabiThird3dsTransactionDto getActivationCode(WasabiThird3dsTransactionEntity wasabiThird3dsTransactionEntity) throws Exception;

  /**
   * 获取可用货币
   * @return
   */
  BaseResultDto<List<WasabiAvailableCurrenciesDto>> getAvailableCurrencies() throws Exception;

  /**
   * 获取Wire可用字段
   */
  BaseResultDto<WasabiAvailableFieldParamsDto> getAvailableFieldParams(WasabiAvailableFieldParamsEntity wasabiAvailableFieldParamsEntity) throws Exception;

  /**
   * 获取州
   */
  BaseResultDto<List<WasabiStatesDto>> getStates() throws Exception;

  /**
   *
   * 获取银行城市
   */
  BaseResultDto<List<WasabiMethodDto>> getAvailableBankCities(WasabiAvailableBankCitiesEntity wasabiAvailableBankCitiesEntity) throws Exception;

  /**
   * 获取汇率
   */
  BaseResultDto<List<WasabiExchangeRateDto>> getExchangeRate() throws Exception;

  /**
   * 发起转账交易
   */
  WasabiTransactionTransferDto transactionTransfer(WasabiTransactionTransferEntity wasabiTransactionTransferEntity,WasabiConfig wasabiConfig) throws Exception;

  /**
   * 查询提现记录
   */
  BaseResultDto<WasabiTransactionTransferDto> getTransactionList(WasabiTransactionListEntity wasabiTransactionListEntity) throws Exception;

  /**
   * 查询提现详情
   */
  BaseResultDto<WasabiTransactionDetailDto> getTransactionDetail(WasabiTransactionDetailEntity wasabiTransactionDetailEntity) throws Exception;

  /**
   * 交易批量提交RFI文件
   */
  BaseResultDto transactionSubmitRfi(WasabiTransactionSubmitRfiEntity wasabiTransactionSubmitRfiEntity) throws Exception;



}
