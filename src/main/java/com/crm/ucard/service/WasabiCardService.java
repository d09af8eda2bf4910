/*
 * Declares the contract for a card service, spanning reference lists, merchant users and KYC, card
 * applications, card state and balances, transactions and inbound notifications, permissions, card
 * numbers, global orders, files and list exports. Most methods wrap their result in BaseResultDto,
 * or in ResultWithPagerDto for paged queries, but some return bare DTOs or lists, one returns
 * ResultData, and several return nothing. Almost every method declares ServiceException or the
 * broader Exception, so callers must handle checked failures. The interface fixes no shared state
 * or call order; that is left to implementations.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.GlobalQueryExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.ucard.WalletBalanceDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAccountInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardSensitiveDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFeePatchNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMobileAreaCodeDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiPhysicalCardNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRegionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWorkSubmitAndListDto;
import com.crm.rely.backend.core.entity.base.BaseApproveEntity;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.ucard.CardAccountDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.CardCreateGlobalOrderEntity;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesPageListEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileListEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardGlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoRefreshEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberVerifyEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionDeleteEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardPhotoUploadManuallyEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvVerifyEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeDefaultAmountEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardScanUploadEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardUpdateGlobalFeeEntity;
import com.crm.rely.backend.core.entity.ucard.CardUpdateGlobalOrderEntity;
import com.crm.rely.backend.core.entity.ucard.CardVerifyGoogleCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.core.entity.wasabi.CardMerchantUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WalletBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCityEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiDepositApproveEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiHolderQueryEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiSaveUserMailingAddressEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdateBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWithdrawEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkSubmitEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.model.ResultData;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Every method except commonUpload declares a throws clause, either ServiceException or plain
 * Exception, so a caller's catch block must match the specific method it calls.
 */
public interface WasabiCardService {
    /**
     * Takes no input, so the region list cannot be filtered here; any narrowing must happen in the
     * caller after the wrapped list comes back.
     */
    BaseResultDto<List<WasabiRegionDto>> getRegionList() throws ServiceException;

    /**
     * 更新国家列表
     */
    public void cardUpdateCountry() throws ServiceException;

    /**
     * Takes the same WasabiCityEntity as getCityV2List but returns WasabiCityDto rows, so callers
     * choose between the two by the row type they need.
     */
    BaseResultDto<List<WasabiCityDto>> getCityList(WasabiCityEntity cityEntity)throws ServiceException;

    /**
     * Shares its input type with getCityList and differs only in returning WasabiCityV2Dto rows.
     */
    BaseResultDto<List<WasabiCityV2Dto>> getCityV2List(WasabiCityEntity cityEntity)throws ServiceException;

    /**
     * Needs no input and returns the full area-code list inside BaseResultDto.
     */
    BaseResultDto<List<WasabiMobileAreaCodeDto>> getMobileAreaCode()throws ServiceException;

    /**
     * Returns void, so the only way it can report a rejected file to its caller is by throwing
     * ServiceException; a normal return means the file passed.
     */
    void validatedFile(MultipartFile file)throws ServiceException;

    /**
     * Returns one WasabiWorkSubmitAndListDto, the same type workList returns per row, so a
     * submitted item and a listed item share one shape.
     */
    BaseResultDto<WasabiWorkSubmitAndListDto> workSubmit(WasabiWorkSubmitEntity worksubmitEntity)throws ServiceException;

    /**
     * Filters are carried in WasabiWorkListEntity, and the rows come back as an unpaged list
     * inside BaseResultDto.
     */
    BaseResultDto<List<WasabiWorkSubmitAndListDto>> workList(WasabiWorkListEntity workListEntity)throws ServiceException;

    /**
     * Takes no input and returns every account row inside BaseResultDto.
     */
    BaseResultDto<List<WasabiAccountInfoDto>> queryMerchantAccount()throws ServiceException;

    /**
     * The deposit result is a single WasabiWalletDepositDto, while the matching history comes from
     * getWalletDepositTransactionList as a paged result.
     */
    BaseResultDto<WasabiWalletDepositDto> walletDeposit(WasabiWalletDepositEntity walletDepositEntity)throws ServiceException;

    /**
     * Uses ResultWithPagerDto rather than BaseResultDto, so paging fields travel with the rows.
     */
    ResultWithPagerDto<WasabiWalletDepositTransactionDto>getWalletDepositTransactionList(WasabiWalletDepositTransactionEntity walletDepositTransactionEntity) throws ServiceException;

    /**
     * Returns void and takes no input, so nothing it fetches reaches the caller through the return
     * value.
     */
    void getCardTypeList() throws ServiceException;

    /**
     * Register and update take the same CardMerchantUserEntity; the raw BaseResultDto leaves the
     * payload type unfixed, so callers must know what the implementation puts in it.
     */
    BaseResultDto registerMerchantUser(CardMerchantUserEntity merchantUserEntity)throws ServiceException;

    BaseResultDto updateMerchantUser(CardMerchantUserEntity merchantUserEntity) throws ServiceException;

    /**
     * Takes its own mailing-address entity rather than CardMerchantUserEntity, so an address
     * change can be sent without the full user record.
     */
    BaseResultDto updateUserMailingAddress(WasabiSaveUserMailingAddressEntity mailingAddressEntity) throws ServiceException;

    /**
     * Looks up by a bare Long id rather than an entity, so the caller must already hold the id.
     */
    BaseResultDto merchantUserSingle(Long id) throws ServiceException;

    /**
     * Returns a raw BaseResultDto and declares only ServiceException.
     */
    BaseResultDto manualSubmitKyc(CardKycApproveEntity kycApproveEntity) throws ServiceException;

    /**
     * Declares plain Exception, as cardApplyApprove and queryApplyProgress also do, so callers
     * must catch more than ServiceException.
     */
    BaseResultDto applyCard(CardApplyEntity cardApplyEntity)throws Exception;

    BaseResultDto cardApplyApprove(CardApplyApproveEntity applyApproveEntity)throws Exception;

    /**
     * Takes BaseEntity, so the lookup key comes from whatever that base type carries.
     */
    BaseResultDto cardApplyDetails(BaseEntity baseEntity)throws ServiceException;

    BaseResultDto queryApplyProgress(CardApplyProgressEntity applyProgressEntity)throws Exception;

    /**
     * Returns a bare list rather than a wrapped result and takes a WasabiConfig explicitly, as
     * updateHolderV2 does, so the caller supplies the configuration.
     */
    List<WasabiHolderQueryDto> getHolderInfo(WasabiHolderQueryEntity holderQueryEntity, WasabiConfig config) throws ServiceException;

    /**
     * Returns a typed WasabiActiveCardDto inside BaseResultDto, unlike most state-changing methods
     * here, which return a raw BaseResultDto.
     */
    BaseResultDto<WasabiActiveCardDto> activeCard(WasabiActiveCardEntity activeCardEntity)throws ServiceException;

    /**
     * Returns the DTO unwrapped, so a missing card must show up either as a thrown
     * ServiceException or in the returned value itself.
     */
    WasabiCardInfoDto getCardInfo(WasabiCardInfoEntity cardInfoEntity) throws ServiceException;

    /**
     * Takes WasabiBalanceInfoEntity, the same input type as getBalanceInfo, but returns the DTO
     * unwrapped.
     */
    WasabiCardSensitiveDto getCardSensitive(WasabiBalanceInfoEntity balanceInfoEntity) throws ServiceException;

    BaseResultDto<WasabiBalanceInfoDto> getBalanceInfo(WasabiBalanceInfoEntity balanceInfoEntity) throws ServiceException;

    /**
     * Returns a raw BaseResultDto and declares only ServiceException.
     */
    BaseResultDto updateBalance(WasabiUpdateBalanceEntity updateBalanceEntity) throws ServiceException;

    /**
     * Freeze and unfreeze share WasabiFreezeAndUnfreezeEntity, and both declare plain Exception.
     */
    BaseResultDto cardFreeze(WasabiFreezeAndUnfreezeEntity freezeAndUnfreezeEntity)throws Exception;

    BaseResultDto cardUnfreeze(WasabiFreezeAndUnfreezeEntity freezeAndUnfreezeEntity)throws Exception;

    /**
     * Declares only ServiceException, while cardDepositApprove and cardWithdraw declare plain
     * Exception, so their error handling differs.
     */
    BaseResultDto cardDeposit(WasabiBalanceEntity balanceEntity) throws ServiceException;

    BaseResultDto cardDepositApprove(WasabiDepositApproveEntity depositApproveEntity)throws Exception;

    BaseResultDto cardWithdraw(WasabiWithdrawEntity withdrawEntity)throws Exception;

    /**
     * Returns a typed WalletBalanceDto inside BaseResultDto.
     */
    BaseResultDto<WalletBalanceDto> walletBalance(WalletBalanceEntity walletBalanceEntity)throws ServiceException;

    /**
     * Takes CardWalletRecordPageEntity, the same type cardWalletRecordExport takes; this version
     * pages the rows, the export returns a plain list.
     */
    ResultWithPagerDto<CardWalletRecordDto> getCardWalletRecordPageList(CardWalletRecordPageEntity walletRecordPageEntity) throws ServiceException;

    /**
     * Declares plain Exception even though it only queries.
     */
    BaseResultDto queryDepositOrder(CardRechargeOrderQueryEntity rechargeOrderQueryEntity) throws Exception;

    /**
     * Returns a typed WasabiUpdatePinDto inside BaseResultDto.
     */
    BaseResultDto<WasabiUpdatePinDto> updatePin(WasabiUpdatePinEntity updatePinEntity)throws ServiceException;

    /**
     * Returns a bare list and declares plain Exception; its row type WasabiTransactionDto is also
     * the input to cardTransactionNotify.
     */
    List<WasabiTransactionDto> getCardTransactionList(WasabiTransactionEntity transactionEntity)throws Exception;

    /**
     * Wrapped in BaseResultDto, unlike getCardTransactionList and getThird3dsTransactionList,
     * which return bare lists.
     */
    BaseResultDto<List<WasabiAuthTransactionDto>> getAuthTransactionList(WasabiAuthTransactionEntity authTransactionEntity)throws ServiceException;

    /**
     * Its WasabiThird3dsTransactionEntity input is the same type getActivationCode takes.
     */
    List<WasabiThird3dsTransactionDto> getThird3dsTransactionList(WasabiThird3dsTransactionEntity third3dsTransactionEntity) throws ServiceException;

    /**
     * Reads the occupation list; updateOccupationList takes no input and returns nothing, so it
     * hands no data to its caller.
     */
    BaseResultDto<List<WasabiOccupationsDto>> getOccupationList()throws ServiceException;

    void updateOccupationList() throws ServiceException;

    /**
     * The only method returning ResultData rather than BaseResultDto, and it needs a WasabiConfig
     * from the caller, as getHolderInfo does.
     */
    ResultData<WasabiUserDto> updateHolderV2(WasabiUserEntity userEntity, WasabiConfig config)throws ServiceException;

    /**
     * Notification handlers return void; this one declares plain Exception, while the other
     * handlers declare ServiceException, and its input type is the same one getCardTransactionList
     * returns.
     */
    void cardTransactionNotify(WasabiTransactionDto transactionDto)throws Exception;

    /**
     * Takes WasabiAuthTransactionDto, the row type getAuthTransactionList returns.
     */
    void cardAuthTransactionNotify(WasabiAuthTransactionDto authTransactionDto) throws ServiceException;

    /**
     * Takes a fee-patch DTO that no query method here returns.
     */
    void cardFeePatchNotify(WasabiFeePatchNotifyDto feePatchNotifyDto)throws ServiceException;

    /**
     * Takes WasabiThird3dsTransactionDto, the row type getThird3dsTransactionList and
     * getActivationCode return.
     */
    void card3dsNotify(WasabiThird3dsTransactionDto third3dsTransactionDto) throws ServiceException;

    /**
     * Takes WasabiHolderQueryDto, the row type getHolderInfo returns.
     */
    void cardHolderNotify(WasabiHolderQueryDto holderQueryDto) throws ServiceException;

    void physicalCardNotify(WasabiPhysicalCardNotifyDto physicalCardNotifyDto) throws ServiceException;

    /**
     * Takes WasabiTransactionTransferDto and returns void.
     */
    void expressRemittanceTransactionNotify(WasabiTransactionTransferDto transactionTransferDto) throws ServiceException;

    /**
     * Takes CardInfoRefreshEntity and returns a raw BaseResultDto.
     */
    BaseResultDto refreshCardInfo(CardInfoRefreshEntity cardInfoRefreshEntity)throws ServiceException;

    /**
     * Returns a single WasabiThird3dsTransactionDto inside BaseResultDto, built from the same
     * input type as getThird3dsTransactionList.
     */
    BaseResultDto<WasabiThird3dsTransactionDto> getActivationCode(WasabiThird3dsTransactionEntity third3dsTransactionEntity) throws ServiceException;

    /**
     * Takes no input, so what it saves cannot come from the caller.
     */
    BaseResultDto saveAvailableCurrencies()throws ServiceException;

    /**
     * The paged and dropdown variants share WasabiAvailableCurrenciesListDto; the dropdown below
     * takes no filter and is unpaged.
     */
    ResultWithPagerDto<WasabiAvailableCurrenciesListDto> getCurrenciesPageList(CardCurrenciesPageListEntity currenciesPageListEntity)throws ServiceException;

    BaseResultDto <List<WasabiAvailableCurrenciesListDto>> getCurrenciesDropdown()throws ServiceException;

    /**
     * Returns field definitions as WasabiFieldDto rows selected by CardCurrenciesFieldListEntity.
     */
    BaseResultDto<List<WasabiFieldDto>> getCurrenciesFieldList(CardCurrenciesFieldListEntity currenciesFieldListEntity) throws ServiceException;

    /**
     * Both take no input and return void, so they hand nothing back to the caller; queryCardInfo
     * declares plain Exception, queryOrderInfo only ServiceException.
     */
    void queryOrderInfo() throws ServiceException;

    void queryCardInfo() throws Exception;

    /**
     * Returns the rate DTO unwrapped.
     */
    GlobalQueryExchangeRateDto queryExchangeRate(CardQueryExchangeRateEntity exchangeRateEntity)throws ServiceException;

    BaseResultDto updateGlobalFee(CardUpdateGlobalFeeEntity globalFeeEntity)throws ServiceException;

    /**
     * The user id is passed separately from the entity, so the caller supplies it.
     */
    BaseResultDto getWebsdkLink(WebsdkLinkAliEntity websdkLinkAliEntity, Long userId) throws ServiceException;

    /**
     * Add, update and delete each take their own entity type and return a raw BaseResultDto.
     */
    BaseResultDto addPermission(CardPermissionAddEntity permissionAddEntity) throws ServiceException;

    BaseResultDto updatePermission(CardPermissionUpdateEntity permissionUpdateEntity)throws ServiceException;

    BaseResultDto deletePermission(CardPermissionDeleteEntity permissionDeleteEntity)throws ServiceException;

    ResultWithPagerDto<CardPermissionDto> queryPermissionPageList(CardPermissionPageEntity permissionPageEntity) throws ServiceException;

    /**
     * Takes a CustomInfoEntity rather than a permission entity.
     */
    BaseResultDto permissionVerify(CustomInfoEntity customInfoEntity) throws ServiceException;

    /**
     * Takes CardOperatePageEntity, the same type cardOperateRecordExport takes for its unpaged
     * list.
     */
    ResultWithPagerDto<CardOperateDto> queryOperatePageList(CardOperatePageEntity operatePageEntity)throws ServiceException;

    /**
     * Looks up by SingleLongEntity, which carries one Long key.
     */
    BaseResultDto kycStatusSingle(SingleLongEntity longEntity)throws ServiceException;

    /**
     * Declares plain Exception.
     */
    BaseResultDto rechargeDefaultAmount(CardRechargeDefaultAmountEntity cardRechargeDefaultAmountEntity)throws Exception;

    BaseResultDto cardNumberVerify(CardNumberVerifyEntity cardNumberVerifyEntity)throws ServiceException;

    /**
     * Takes a CardPhotoUploadManuallyEntity and returns a raw BaseResultDto.
     */
    BaseResultDto uploadCardPhotoManually(CardPhotoUploadManuallyEntity cardPhotoUploadManually)throws ServiceException;


    /**
     * Takes a CardScanUploadEntity rather than a MultipartFile.
     */
    BaseResultDto scanUpload(CardScanUploadEntity scanUploadEntity)throws ServiceException;

    /**
     * The export methods return a plain List inside BaseResultDto rather than ResultWithPagerDto,
     * so each returns its rows unpaged.
     */
    BaseResultDto <List<MerchantUserDto>>merchantUserListExport(MerchantUserPageEntity merchantUserPageEntity) throws ServiceException;

    BaseResultDto <List<CardKycStatusDto>>merchantKycListExport(CardKycStatusPageEntity statusPageEntity) throws ServiceException;

    BaseResultDto <List<CardApplyDto>>cardApplyListExport(CardApplyPageEntity cardApplyPageEntity) throws ServiceException;

    BaseResultDto <List<UcardCardDto>> cardListExport(CardPageEntity cardPageEntity) throws ServiceException;

    BaseResultDto <List<CardTransacOrderDto>>cardTransacRecordExport(CardTransacOrderPageEntity transacOrderPageEntity) throws ServiceException;

    BaseResultDto <List<CardRechargeOrderDto>> cardRechargeListExport(CardRechargePageEntity cardRechargePageEntity) throws ServiceException;

    BaseResultDto <List<CardWalletRecordDto>>cardWalletRecordExport(CardWalletRecordPageEntity cardWalletRecordPageEntity) throws ServiceException;

    BaseResultDto <List<CardOperateDto>>cardOperateRecordExport(CardOperatePageEntity cardOperatePageEntity) throws ServiceException;

    /**
     * Updates card type configuration from one entity and returns a raw BaseResultDto.
     */
    BaseResultDto updateCardTypeConfig(CardTypeConfigUpdateEntity cardTypeConfigUpdateEntity)throws ServiceException;

    /**
     * The ID-type configuration set is paged for listing, added in batches from a List, updated
     * one at a time, and deleted through BaseDeleteEntities.
     */
    ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(CardIdTypeConfigPageEntity cardIdTypeConfigPageEntity) throws ServiceException;

    BaseResultDto batchAddCardIdTypeConfig(List<CardIdTypeConfigAddEntity> cardIdTypeConfigAddEntityList)throws ServiceException;

    BaseResultDto updateCardIdTypeConfig(CardIdTypeConfigUpdateEntity cardIdTypeConfigUpdateEntity)throws ServiceException;

    BaseResultDto deleteCardIdTypeConfig(BaseDeleteEntities deleteEntities)throws ServiceException;

    /**
     * Shares CardVerifyGoogleCodeEntity with validateGoogleAuthenticatorCode; the validator
     * returns void, so it can report a failed check to its caller only by throwing
     * ServiceException.
     */
    BaseResultDto cardQueryCvv(CardVerifyGoogleCodeEntity verifyGoogleCodeEntity)throws ServiceException;

    void validateGoogleAuthenticatorCode(CardVerifyGoogleCodeEntity verifyGoogleCodeEntity)throws ServiceException;

    /**
     * Takes a CardInfoQueryEntity and returns a raw BaseResultDto.
     */
    BaseResultDto queryCardInfoByCardNumber(CardInfoQueryEntity cardNumberEntity)throws ServiceException;

    /**
     * Imports from a List of entities; the paged list and the dropdown both take
     * CardNumberPageEntity, so one filter type serves both.
     */
    BaseResultDto cardNumberImport(List<CardNumberAddEntity> addEntityList)throws ServiceException;

    ResultWithPagerDto<CardNumberDto> queryCardNumberList(CardNumberPageEntity cardNumberPageEntity)throws ServiceException;

    BaseResultDto<List<CardNumberDto>> queryCardNumberDropdown(CardNumberPageEntity cardNumberPageEntity) throws ServiceException;

    /**
     * Status changes and deletes use separate entity types, with deletes going through
     * BaseDeleteEntities.
     */
    BaseResultDto saveCardNumberStatus(CardNumberUpdateEntity cardNumberUpdateEntity)throws ServiceException;

    BaseResultDto deleteCardNumber(BaseDeleteEntities deleteEntities)throws ServiceException;

    /**
     * Takes CardBankCitiesEntity, not WasabiCityEntity, so it is separate from the city lists
     * above.
     */
    BaseResultDto<List<CardBankCitiesDto>> queryBankCities(CardBankCitiesEntity cityEntity)throws ServiceException;

    /**
     * Filters come from CardAccountDropdownEntity; the result is a raw BaseResultDto.
     */
    BaseResultDto cardAccountDropdown(CardAccountDropdownEntity dropdownEntity) throws ServiceException;

    /**
     * Create and approve declare plain Exception, while update and the paged list declare only
     * ServiceException.
     */
    BaseResultDto createGlobalOrder(CardCreateGlobalOrderEntity cardCreateGlobalOrderEntity)throws Exception;

    BaseResultDto updateGlobalOrder(CardUpdateGlobalOrderEntity cardUpdateGlobalOrderEntity)throws ServiceException;

    ResultWithPagerDto<GlobalOrderDto> queryGlobalOrderList(CardGlobalOrderPageEntity cardGlobalOrderPageEntity)throws ServiceException;

    BaseResultDto globalOrderApprove(BaseApproveEntity approveEntity) throws Exception;

    /**
     * Takes a WasabiTransactionSubmitRfiEntity.
     */
    BaseResultDto supplementaryData(WasabiTransactionSubmitRfiEntity supplementaryDataEntity) throws ServiceException;

    /**
     * Sending returns void, while verifying returns a BaseResultDto; the two steps take different
     * entity types.
     */
    void queryCvvSendCode(CardQueryCvvSendEmailCodeEntity queryCvvSendEmailCodeEntity)throws ServiceException;

    BaseResultDto queryCvvVerifyCode(CardQueryCvvVerifyEmailCodeEntity queryCvvVerifyEmailCodeEntity)throws ServiceException;
    /**
     * The file methods follow the same pattern as the other configuration groups: add, update,
     * delete by BaseDeleteEntities, a paged search and an unpaged list of CardFileDto.
     */
    BaseResultDto cardFileAdd(CardFileAddEntity cardFileAddEntity) throws  ServiceException;
    BaseResultDto cardFileUpdate(CardFileUpdateEntity cardFileUpdateEntity) throws  ServiceException;
    BaseResultDto cardFileDelete(BaseDeleteEntities baseDeleteEntities) throws  ServiceException;
    ResultWithPagerDto<CardFileDto> cardFileSearchList(CardFilePageEntity cardFilePageEntity) throws  ServiceException;
    BaseResultDto<List<CardFileDto>> cardFileList(CardFileListEntity cardFileListEntity) throws  ServiceException;
    /**
     * Takes no input and returns MerchantUserDto rows, the same row type merchantUserListExport
     * returns.
     */
    BaseResultDto<List<MerchantUserDto>> queryUcardUserList() throws ServiceException;

    /**
     * The only method here with no throws clause, so any failure must surface as an unchecked
     * exception or through the returned String.
     */
    String commonUpload(MultipartFile file, String type);

}
