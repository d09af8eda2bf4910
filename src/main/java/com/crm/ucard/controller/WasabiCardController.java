/*
 * Exposes the card back office under /wasabi/manager as POST endpoints, and runs four scheduled
 * synchronisation jobs. Most handlers pass their bound request straight to one of the injected
 * services and return that service's result unchanged, so paging, remote calls and storage all
 * happen in the services. A few handlers change the request first: merchant registration stamps
 * the caller's IP, the recharge-records query forces the transaction type, and the country list
 * forces the card category. The scheduled methods use only the logger and the task service, and
 * each catches and logs its own failure.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.Card3dsTransactionDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.ucard.WalletBalanceDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.ucard.Card3dsTransactionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAccountDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoRefreshEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.wasabi.CardMerchantUserEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPhotoUploadManuallyEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeDefaultAmountEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardUserRateConfigEntity;
import com.crm.rely.backend.core.entity.ucard.CardVerifyGoogleCodeEntity;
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
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdateBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWithdrawEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetIpAndMac;
import com.crm.ucard.service.KycService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.UcardExportService;
import com.crm.ucard.service.UcardTaskService;
import com.crm.ucard.service.UcardTypeConfigService;
import com.crm.ucard.service.WasabiDocumentApiService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every handler path below is relative to /wasabi/manager, and every handler is a POST, including
 * pure queries. All of them carry FeignClientAnnotation except getWebsdkLink.
 */
@RestController
@RequestMapping(value = {"/wasabi/manager"})
public class WasabiCardController {

    // Only the scheduled jobs at the end of the class use this logger; the request handlers log
    // nothing here.
    private static final Logger log = LoggerFactory.getLogger(WasabiCardController.class);

    // Handles most card, merchant-user, wallet, recharge and withdrawal operations. Besides the
    // logger, the controller keeps no state of its own beyond these injected service references.
    @Autowired
    private UcardCardService ucardCardService;

    // Serves two handlers: the card transaction list behind the recharge-records endpoint, and
    // uploaded-file validation.
    @Autowired
    private WasabiDocumentApiService wasabiDocumentApiService;

    // Backs the KYC page, manual KYC submission, the single status lookup and the KYC web SDK
    // link.
    @Autowired
    private KycService kycService;

    // Used only for card type configuration updates; card type paging goes through
    // ucardCardService instead.
    @Autowired
    private UcardTypeConfigService ucardTypeConfigService;

    // Used only by the CVV query endpoint.
    @Autowired
    private UcardEmailService ucardEmailService;

    // Backs every export endpoint. Each export takes the same request type as its matching page
    // query, so a client can send the same filter fields to both.
    @Autowired
    private UcardExportService ucardExportService;

    // Called only from the scheduled methods, never from a request handler.
    @Autowired
    private UcardTaskService ucardTaskService;

    /**
     * 卡片类型列表分页
     */
    @PostMapping(value = "/card/types/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardTypeDto> getCardTypePageList(@RequestBody CardTypePageEntity entity) throws Exception {
        // The pager data in the result comes entirely from the service; the controller supplies no
        // default page number or size.
        return ucardCardService.getCardTypePageList(entity);
    }

    /**
     * 卡片类型配置更新
     */
    @PostMapping(value = "/card/type/config/update")
    @FeignClientAnnotation
    public BaseResultDto updateCardTypeConfig(@RequestBody CardTypeConfigUpdateEntity entity) throws ServiceException {
        return ucardTypeConfigService.updateCardTypeConfig(entity);
    }

    /**
     * 同步卡类型、国家及职业列表
     */
    @PostMapping(value = "/card/types")
    @FeignClientAnnotation
    public BaseResultDto getCardTypes() throws Exception{
        // The three synchronisations run one after another in this order. If one throws, the calls
        // after it are skipped and the exception propagates in place of the success result.
        ucardCardService.saveCardTypeList();
        ucardCardService.cardUpdateCountry();
        ucardCardService.updateOccupationList();
        // This empty success result is reached only when all three calls above returned without
        // throwing.
        return BaseResultDto.success();
    }

    /**
     * 商户用户列表分页
     */
    @PostMapping(value = "/merchant/user/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<MerchantUserDto> getMerchantUserPageList(@RequestBody MerchantUserPageEntity entity) throws ServiceException {
        return ucardCardService.getMerchantUserPageList(entity);
    }

    /**
     * 注册商户用户
     */
    @PostMapping(value = "/merchant/user/register")
    @FeignClientAnnotation
    public BaseResultDto managerRegisterMerchantUser(@RequestBody @Validated CardMerchantUserEntity request,
                                                     HttpServletRequest servletRequest) throws ServiceException {
        String ip = GetIpAndMac.getIp(servletRequest);
        // The address read from the servlet request is written onto the entity before the service
        // call. It replaces any ipAddress the body carried, so the service records the caller's
        // connection address.
        request.setIpAddress(ip);
        // Bean validation of the body has already run before this method is entered. A constraint
        // failure rejects the request before the IP is read or the service is called.
        return ucardCardService.registerMerchantUser(request);
    }

    /**
     * 编辑商户用户
     */
    @PostMapping(value = "/merchant/user/update")
    @FeignClientAnnotation
    public BaseResultDto updateMerchantUser(@RequestBody @Validated CardMerchantUserEntity request) throws ServiceException {
        // This uses the same validated entity type as registration but sets no IP address, so
        // ipAddress reaches the service exactly as the client sent it.
        return ucardCardService.updateMerchantUser(request);
    }

    /**
     * 设置用户费率接口
     */
    @PostMapping(value = "/merchant/user/rate/config")
    @FeignClientAnnotation
    public BaseResultDto cardUserRateConfig(@RequestBody CardUserRateConfigEntity request) throws ServiceException {
        return ucardCardService.cardUserRateConfig(request);
    }

    /**
     * 更新用户地址
     */
    @PostMapping(value = "/merchant/user/address/update")
    @FeignClientAnnotation
    public BaseResultDto updateUserMailingAddress(@RequestBody WasabiSaveUserMailingAddressEntity request) throws ServiceException {
        return ucardCardService.updateUserMailingAddress(request);
    }

    /**
     * KYC列表
     */
    @PostMapping(value = "/merchant/kyc/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardKycStatusDto> getKycPageList(@RequestBody CardKycStatusPageEntity entity) throws ServiceException {
        return kycService.getKycPageList(entity);
    }

    /**
     * 手动提交kyc接口
     */
    @PostMapping(value = "/merchant/kyc/manual/submit")
    @FeignClientAnnotation
    public BaseResultDto manualSubmitKyc(@RequestBody CardKycApproveEntity entity) throws ServiceException {
        return kycService.manualSubmitKyc(entity);
    }

    /**
     * 卡片申请
     */
    @PostMapping(value = "/card/apply")
    @FeignClientAnnotation
    public BaseResultDto applyCard(@RequestBody CardApplyEntity request) throws Exception {
        return ucardCardService.applyCard(request);
    }

    /**
     * 卡片申请审批
     */
    @PostMapping(value = "/card/apply/approve")
    @FeignClientAnnotation
    public BaseResultDto cardApplyApprove(@RequestBody CardApplyApproveEntity request) throws Exception {
        return ucardCardService.cardApplyApprove(request);
    }

    /**
     * 卡片申请进度查询
     */
    @PostMapping(value = "/card/apply/progress")
    @FeignClientAnnotation
    public BaseResultDto queryApplyProgress(@RequestBody CardApplyProgressEntity request) throws Exception {
        return ucardCardService.queryApplyProgress(request);
    }

    /**
     * 卡片申请列表
     */
    @PostMapping(value = "/card/apply/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardApplyDto> getCardApplyPageList(@RequestBody CardApplyPageEntity entity) throws ServiceException {
        return ucardCardService.getCardApplyPageList(entity);
    }

    /**
     * 卡片申请详情
     */
    @PostMapping(value = "/card/apply/details")
    @FeignClientAnnotation
    public BaseResultDto cardApplyDetails(@RequestBody BaseEntity entity) throws ServiceException {
        return ucardCardService.cardApplyDetails(entity);
    }

    /**
     * 获取银行卡列表
     */
    @PostMapping(value = "/card/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<UcardCardDto> getCardPageList(@RequestBody CardPageEntity entity) throws ServiceException {
        return ucardCardService.getCardPageList(entity);
    }

    /**
     * 卡片激活
     */
    @PostMapping(value = "/card/activate")
    @FeignClientAnnotation
    public BaseResultDto<WasabiActiveCardDto> activateCard(@RequestBody @Validated WasabiActiveCardEntity request) throws Exception {
        // Bean validation on the activation entity runs before this call. A body that breaks a
        // constraint is rejected without reaching the service.
        return ucardCardService.activeCard(request);
    }

    /**
     * 银行卡充值
     */
    @PostMapping(value = "/card/recharge")
    @FeignClientAnnotation
    public BaseResultDto rechargeCard(@RequestBody WasabiBalanceEntity request) throws Exception {
        // Recharge maps to the service's deposit operation. Approving a recharge is the separate
        // /card/recharge/approve endpoint, which calls cardDepositApprove.
        return ucardCardService.cardDeposit(request);
    }

    /**
     * 银行卡充值审核
     */
    @PostMapping(value = "/card/recharge/approve")
    @FeignClientAnnotation
    public BaseResultDto rechargeCardApprove(@RequestBody WasabiDepositApproveEntity request) throws Exception {
        return ucardCardService.cardDepositApprove(request);
    }

    /**
     * 银行卡提现
     */
    @PostMapping(value = "/card/withdraw")
    @FeignClientAnnotation
    public BaseResultDto cardWithdraw(@RequestBody WasabiWithdrawEntity request) throws Exception {
        return ucardCardService.cardWithdraw(request);
    }

    /**
     * 银行卡销卡
     */
    @PostMapping(value = "/card/cancel")
    @FeignClientAnnotation
    public BaseResultDto cardCancel(@RequestBody WasabiCancelEntity request) throws Exception {
        return ucardCardService.cardCancel(request);
    }

    /**
     * 钱包余额
     */
    @PostMapping(value = "/card/wallet/balance")
    @FeignClientAnnotation
    public BaseResultDto<WalletBalanceDto> walletBalance(@RequestBody WalletBalanceEntity request) throws ServiceException {
        return ucardCardService.walletBalance(request);
    }

    /**
     * 钱包流水
     */
    @PostMapping(value = "/card/wallet/record/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardWalletRecordDto> getCardWalletRecordPageList(@RequestBody CardWalletRecordPageEntity entity) throws ServiceException {
        return ucardCardService.getCardWalletRecordPageList(entity);
    }


    /**
     * 查询充值订单
     */
    @PostMapping(value = "/card/recharge/order")
    @FeignClientAnnotation
    public BaseResultDto queryRechargeOrder(@RequestBody CardRechargeOrderQueryEntity request) throws Exception {
        // Single recharge orders are looked up through the service's deposit naming, matching the
        // recharge endpoint above.
        return ucardCardService.queryDepositOrder(request);
    }

    /**
     * 充值记录列表
     */
    @PostMapping(value = "/card/recharge/records")
    @FeignClientAnnotation
    public BaseResultDto<List<WasabiTransactionDto>> queryRechargeRecords(@RequestBody WasabiTransactionEntity entity) throws Exception {
        // Forces the type filter to "deposit" whatever the client sent. This endpoint therefore
        // always asks the document API service for deposit transactions, even though it reuses the
        // general transaction entity.
        entity.setType("deposit");
        // Unlike most neighbouring handlers, the service here returns a plain list and the
        // controller wraps it in a success result. An exception from the service is not wrapped
        // and propagates to the caller.
        return BaseResultDto.success(wasabiDocumentApiService.getCardTransactionList(entity));
    }

    /**
     * 银行卡充值列表
     */
    @PostMapping(value = "/card/recharge/page")
    @FeignClientAnnotation
    public BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(@RequestBody CardRechargePageEntity entity) throws ServiceException {
        // The report result carries the page of recharge rows together with a summary object of
        // type CardRechargeOrderSumDto.
        return ucardCardService.queryRechargePageList(entity);
    }

    /**
     * 查询银行卡余额
     */
    @PostMapping(value = "/card/balance")
    @FeignClientAnnotation
    public BaseResultDto<WasabiBalanceInfoDto> queryCardBalance(@RequestBody WasabiBalanceInfoEntity request) throws ServiceException {
        return ucardCardService.getBalanceInfo(request);
    }

    /**
     * 更新银行卡余额
     */
    @PostMapping(value = "/card/wallet/balance/update")
    @FeignClientAnnotation
    public BaseResultDto updateBalance(@RequestBody WasabiUpdateBalanceEntity request) throws ServiceException {
        return ucardCardService.updateBalance(request);
    }

    /**
     * 重置密码
     */
    @PostMapping(value = "/card/password/reset")
    @FeignClientAnnotation
    public BaseResultDto<WasabiUpdatePinDto> resetPassword(@RequestBody WasabiUpdatePinEntity entity) throws Exception {
        // The password reset endpoint is served by the service's PIN update and returns that
        // service's WasabiUpdatePinDto result.
        return ucardCardService.updatePin(entity);
    }

    /**
     * 交易动帐列表
     */
    @PostMapping(value = "/card/transac/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardTransacOrderDto> getTransactionPageList(@RequestBody CardTransacOrderPageEntity request) throws ServiceException {
        return ucardCardService.getTransacOrderPageList(request);
    }

    /**
     * 冻结卡片
     */
    @PostMapping(value = "/card/freeze")
    @FeignClientAnnotation
    public BaseResultDto freezeCard(@RequestBody WasabiFreezeAndUnfreezeEntity request) throws Exception {
        // Freeze and unfreeze take the same request type and differ only in which service method
        // they call.
        return ucardCardService.cardFreeze(request);
    }

    /**
     * 解冻卡片
     */
    @PostMapping(value = "/card/unfreeze")
    @FeignClientAnnotation
    public BaseResultDto unfreezeCard(@RequestBody WasabiFreezeAndUnfreezeEntity request) throws Exception {
        return ucardCardService.cardUnfreeze(request);
    }


    /**
     * 文件校验
     */
    @PostMapping(value = "/validated/file")
    @FeignClientAnnotation
    public void validatedFile(@RequestParam("file") MultipartFile file) throws ServiceException {
        // The file arrives as a multipart part named "file", not in a JSON body. The method
        // returns nothing: a file that passes gives an empty response, and a rejected file is
        // reported only through the ServiceException the service throws.
        wasabiDocumentApiService.validatedFile(file);
    }

    /**
     * 获取卡片国家列表
     */
    @PostMapping(value = "/card/country")
    @FeignClientAnnotation
    public BaseResultDto getCardCountry(@RequestBody CardCountryEntity request) throws ServiceException {
        // Overwrites any category in the request with 2 before the lookup, so callers of this
        // endpoint cannot choose another category. The value is fixed in code here, not read from
        // the request or from configuration.
        request.setCardCategory(2);
        // The service returns the country list itself, and the controller wraps it in a success
        // result, as it does for recharge records.
        return BaseResultDto.success(ucardCardService.getCardCountryList(request));
    }

    /**
     * 获取职业列表
     */
    @PostMapping(value = "/card/occupation/list")
    @FeignClientAnnotation
    public BaseResultDto<List<WasabiOccupationsDto>> getOccupationList() throws ServiceException{
        // The card types endpoint above refreshes occupations through updateOccupationList. This
        // handler calls getOccupationList and returns the service's result object directly.
        return ucardCardService.getOccupationList();
    }

    /**
     * 获取第三方授权交易实时验证码
     */
    @PostMapping(value = "/get/activation/code")
    @FeignClientAnnotation
    public BaseResultDto<WasabiThird3dsTransactionDto> getActivationCode(@RequestBody WasabiThird3dsTransactionEntity entity) throws Exception {
        return ucardCardService.getActivationCode(entity);
    }

    /**
     * 刷新卡片信息
     */
    @PostMapping(value = "/card/info/refresh")
    @FeignClientAnnotation
    public BaseResultDto refreshCardInfo(@RequestBody CardInfoRefreshEntity entity) throws Exception{
        return  ucardCardService.refreshCardInfo(entity);
    }

    /**
     * 单个KYC状态查询
     */
    @PostMapping(value = "/kyc/status/single")
    @FeignClientAnnotation
    public BaseResultDto kycStatusSingle(@RequestBody SingleLongEntity entity) throws ServiceException {
        // Single KYC status lookups take a SingleLongEntity and go to KycService, as the other KYC
        // endpoints do.
        return kycService.kycStatusSingle(entity);
    }

    /**
     * 充值默认金额
     */
    @PostMapping(value = "/recharge/default/amount")
    @FeignClientAnnotation
    public BaseResultDto rechargeDefaultAmount(@RequestBody CardRechargeDefaultAmountEntity entity) throws Exception {
        return ucardCardService.rechargeDefaultAmount(entity);
    }


    /**
     * 根据当前客户id和类型获取对应kycWebsdk链接
     */
    @PostMapping(value = "/getWebsdkLink")
    public BaseResultDto getWebsdkLink(@RequestBody WebsdkLinkAliEntity entity  , InfoEntity infoEntity) throws Exception{
        // InfoEntity has no binding annotation, so Spring's argument resolution fills it rather
        // than the JSON body, which goes to WebsdkLinkAliEntity. The customer id passed to the
        // service is read from its customInfo. A null customInfo ends the request with a
        // NullPointerException before the service runs.
        return kycService.getWebsdkLink(entity, infoEntity.getCustomInfo().getId());
    }

    /**
     * 手动上传图片接口
     */
    @PostMapping(value = "/card/photo/manually")
    @FeignClientAnnotation
    public BaseResultDto uploadCardPhotoManually(@RequestBody CardPhotoUploadManuallyEntity entity) throws ServiceException {
        return ucardCardService.uploadCardPhotoManually(entity);
    }

    /**
     * 卡片查询邮件获取cvv2
     */
    @PostMapping(value = "/card/query/cvv")
    @FeignClientAnnotation
    public BaseResultDto cardQueryCvv(@RequestBody CardVerifyGoogleCodeEntity entity) throws ServiceException {
        // The CVV lookup goes through the email service, taking a Google-code verification entity
        // rather than a card id alone. The card service is not involved.
        return ucardEmailService.cardQueryCvv(entity);
    }

    /**
     * 根据卡号查询卡详情
     */
    @PostMapping(value = "/card/info/query")
    @FeignClientAnnotation
    public BaseResultDto queryCardInfoByCardNumber(@RequestBody CardInfoQueryEntity entity) throws ServiceException {
        return ucardCardService.queryCardInfoByCardNumber(entity);
    }

    /**
     * 用户列表导出接口
     */
    @PostMapping(value = "/merchant/user/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<MerchantUserDto>> merchantUserListExport(@RequestBody MerchantUserPageEntity entity) throws ServiceException {
        // Exports return the whole filtered list in a plain result rather than a pager. This one
        // takes the same MerchantUserPageEntity as /merchant/user/page.
        return ucardExportService.merchantUserListExport(entity);
    }

    /**
     * kyc导出
     */
    @PostMapping(value = "/merchant/kyc/list/export")
    @FeignClientAnnotation
    BaseResultDto<List<CardKycStatusDto>> merchantKycListExport(@RequestBody CardKycStatusPageEntity entity) throws ServiceException {
        return ucardExportService.merchantKycListExport(entity);
    }

    /**
     * 卡片申请列表导出
     */
    @PostMapping(value = "/card/apply/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CardApplyDto>> cardApplyListExport(@RequestBody CardApplyPageEntity entity) throws ServiceException {
        return ucardExportService.cardApplyListExport(entity);
    }

    /**
     * 卡片列表导出
     */
    @PostMapping(value = "/card/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<UcardCardDto>> cardListExport(@RequestBody CardPageEntity entity) throws ServiceException {
        return ucardExportService.cardListExport(entity);
    }

    /**
     * 交易动账明细导出接口
     */
    @PostMapping(value = "/card/transac/record/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CardTransacOrderDto>> cardTransacRecordExport(@RequestBody CardTransacOrderPageEntity request) throws ServiceException {
        return ucardExportService.cardTransacRecordExport(request);
    }

    /**
     * 钱包流水导出接口
     */
    @PostMapping(value = "/card/wallet/record/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CardWalletRecordDto>> cardWalletRecordExport(@RequestBody CardWalletRecordPageEntity request) throws ServiceException {
        return ucardExportService.cardWalletRecordExport(request);
    }

    /**
     * 银行卡充值导出接口
     */
    @PostMapping(value = "/card/recharge/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CardRechargeOrderDto>> cardRechargeListExport(@RequestBody CardRechargePageEntity entity) throws ServiceException {
        return ucardExportService.cardRechargeListExport(entity);
    }

    /**
     * 查询后台用户列表
     */
    @PostMapping(value = "/card/query/user/list")
    @FeignClientAnnotation
    public BaseResultDto queryUcardUserList() throws ServiceException {
        // Takes no body, so the service gets no filter from the caller and decides the whole
        // result itself.
        return ucardCardService.queryUcardUserList();
    }

    /**
     * 查询账户下拉列表
     */
    @PostMapping(value = "/card/account/dropdown")
    @FeignClientAnnotation
    public BaseResultDto cardAccountDropdown(@RequestBody CardAccountDropdownEntity entity) throws Exception {
        return ucardCardService.cardAccountDropdown(entity);
    }

    /**
     * 提现列表
     */
    @PostMapping(value = "/card/withdraw/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardWithdrawDto> queryCardWithdrawPage(@RequestBody CardWithdrawPageEntity entity) throws ServiceException {
        // Withdrawal paging and its export below take the same CardWithdrawPageEntity. Paging goes
        // to the card service and the export goes to the export service.
        return ucardCardService.queryCardWithdrawPage(entity);
    }

    /**
     * 卡提现导出
     */
    @PostMapping(value = "/card/withdraw/list/export")
    @FeignClientAnnotation
    BaseResultDto<List<CardWithdrawDto>> cardWithdrawListExport(@RequestBody CardWithdrawPageEntity entity) throws ServiceException {
        return ucardExportService.cardWithdrawListExport(entity);
    }

    /**
     * 3ds授权类交易列表
     */
    @PostMapping(value = "/card/3ds/transaction/page")
    @FeignClientAnnotation
    ResultWithPagerDto<Card3dsTransactionDto> queryCard3dsTransactionPage(@RequestBody Card3dsTransactionPageEntity entity) throws ServiceException {
        // The 3DS page and its export below follow the same split: the card service pages and the
        // export service builds the full list from the same request type.
        return ucardCardService.queryCard3dsTransactionPage(entity);
    }

    /**
     * 3ds授权类交易导出
     */
    @PostMapping(value = "/card/3ds/transaction/list/export")
    @FeignClientAnnotation
    BaseResultDto<List<Card3dsTransactionDto>> card3dsTransactionListExport(@RequestBody Card3dsTransactionPageEntity entity) throws ServiceException {
        return ucardExportService.card3dsTransactionListExport(entity);
    }

    /**
     * 定时任务：银行卡授权交易信息数据同步
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void queryOrderInfo() throws Exception {
        // Cron "0 0 1 * * ?" fires once a day at 01:00:00 in the server's default time zone. That
        // is one hour after the currency sync's midnight run.
        log.info("银行卡授权交易信息数据定时同步查询开始: .............................");
        // The try block catches every Exception from the task service and logs it with its stack
        // trace. A failing sync therefore does not leave this method as an exception, and the end
        // log line below is written whether the sync succeeded or not.
        try {
            ucardTaskService.queryOrderInfo();
        } catch (Exception e) {
            log.error("银行卡授权交易信息数据定时同步任务执行失败", e);
        }
        log.info("银行卡授权交易信息数据定时同步查询结束: .............................");
    }

    /**
     * 定时任务：激活中数据同步
     */
    @Scheduled(cron = "0 0 * * * ?")
    public void queryCardInfo() throws Exception {
        // Cron "0 0 * * * ?" fires at second 0 of minute 0 every hour, for example 10:00:00 and
        // then 11:00:00. queryCardLogisticsStatus below uses the same expression, so both jobs
        // fall due at the same moment each hour.
        log.info("激活中数据同步定时任务开始: .............................");
        try {
            // As in the daily job, a failure here shows only in the error log and the end log line
            // is still written.
            ucardTaskService.queryCardInfo();
        } catch (Exception e) {
            log.error("激活中数据同步定时任务执行失败", e);
        }
        log.info("激活中数据同步定时任务结束: .............................");
    }

    /**
     * 定时任务：待激活卡片更新邮寄状态
     */
    @Scheduled(cron = "0 0 * * * ?")
    public void queryCardLogisticsStatus() throws Exception {
        // Shares its hourly schedule with queryCardInfo, and nothing in this class orders the two.
        // Neither job may rely on the other having run first in the same hour.
        log.info("待激活卡片更新邮寄状态任务开始: .............................");
        try {
            // Failures are caught and logged the same way as in the other jobs, so this method
            // returns normally even when the logistics status query fails.
            ucardTaskService.queryCardLogisticsStatus();
        } catch (Exception e) {
            log.error("待激活卡片更新邮寄状态任务执行失败", e);
        }
        log.info("待激活卡片更新邮寄状态任务结束: .............................");
    }

    /**
     * 定时任务：币种数据同步
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void queryCurrencyInfo() throws Exception {
        // Cron "0 0 0 * * ?" fires daily at 00:00:00 in the server's default time zone. No other
        // job in this class is due at that moment.
        log.info("速汇币种同步任务开始: .............................");
        try {
            // Like the other jobs, any exception from the currency sync is caught and logged, and
            // the closing log line is written in either case.
            ucardTaskService.queryCurrencyInfo();
        } catch (Exception e) {
            log.error("速汇币种同步任务开始执行失败", e);
        }
        log.info("速汇币种同步任务开始结束: .............................");
    }


}
