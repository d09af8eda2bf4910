/*
 * Exposes the app-facing HTTP API under /wasabi/api. Every endpoint is a POST that takes a JSON
 * body or a multipart file and hands it to one of the injected services, so the controller keeps
 * no state beyond those singletons. For calls tied to the caller, the handler first overwrites the
 * request's cId, customId or operator fields with values from the InfoEntity argument's customer
 * info, so whatever the client put in those fields is replaced before the service sees it.
 * Services either return a finished BaseResultDto, ResultWithPagerDto or BaseReportResultDto,
 * which is passed through unchanged, or return plain data that the handler wraps with
 * BaseResultDto.success. Only a few handlers add logic of their own: upload validates before
 * storing, deposit-address generation links the new address after creating it, and the account
 * dropdown reshapes a remote result or turns its failure into an error response.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ib.account.AccountDropdownDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.dto.system.reasons.refusal.SysReasonsRefusalSearchDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemDto;
import com.crm.rely.backend.core.dto.ucard.CardAppPrivacyPolicyDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletDepositDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.WalletBalanceDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.system.reasons.refusal.SysReasonsRefusalSearchEntity;
import com.crm.rely.backend.core.entity.ucard.CardAccountDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeDropdown;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionDetailEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.wasabi.CardMerchantUserEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvVerifyEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletDepositPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCancelOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCreateOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalReceiverUserEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyGenerateDepositAddressEntity;
import com.crm.rely.backend.core.entity.wasabi.WalletBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiSaveUserMailingAddressEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetIpAndMac;
import com.crm.ucard.service.AccountInfoFeignService;
import com.crm.ucard.service.CustomInfoService;
import com.crm.ucard.service.GlobalService;
import com.crm.ucard.service.KycService;
import com.crm.ucard.service.SysReasonsRefusalService;
import com.crm.ucard.service.UcardAppCommonProblemService;
import com.crm.ucard.service.UcardAppCommonProblemTypeService;
import com.crm.ucard.service.UcardAppPrivacyPolicyService;
import com.crm.ucard.service.UcardAppVersionService;
import com.crm.ucard.service.UcardBlockchainService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.UcardFileService;
import com.crm.ucard.service.UcardPermissionService;
import com.crm.ucard.service.UcardTypeConfigService;
import com.crm.ucard.service.VaultodyService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * wasabi接口(给APP提供)
 */
@RestController
@RequestMapping("/wasabi/api")
public class WasabiCardApiController {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardApiController.class);

    /**
     * Serves most card endpoints: card types, merchant users, applications, activation, deposit,
     * wallet and card balances, PIN change, freeze and unfreeze, transactions, countries,
     * occupations and card withdrawals.
     */
    @Autowired
    private UcardCardService ucardCardService;
    /**
     * Used here only to read the remaining application count, keyed by the customer record id.
     */
    @Autowired
    private CustomInfoService customInfoService;
    /**
     * Remote account lookup behind the account dropdown; its result is checked for code 200 before
     * being reshaped.
     */
    @Autowired
    private AccountInfoFeignService accountInfoFeignService;
    /**
     * Used here only to validate an uploaded file before ucardFileService stores it.
     */
    @Autowired
    private WasabiDocumentApiService wasabiDocumentApiService;
    @Autowired
    private UcardPermissionService ucardPermissionService;
    @Autowired
    private KycService kycService;
    /**
     * Stores uploaded files under a middle path chosen by the caller; uploadFile passes /wasabi.
     */
    @Autowired
    private UcardFileService ucardFileService;
    @Autowired
    private UcardTypeConfigService ucardTypeConfigService;
    /**
     * Sends and checks the email codes used for CVV queries and for wallet operations.
     */
    @Autowired
    private UcardEmailService ucardEmailService;
    /**
     * Backs the global order endpoints: creation, paging, details, cancellation, supplementary
     * data, currencies, order fields, receivers, bank cities, exchange rates and field parameters.
     */
    @Autowired
    private GlobalService globalService;
    @Autowired
    private UcardBlockchainService ucardBlockchainService;
    /**
     * Handles blockchain deposit addresses as well as wallet deposit paging, withdrawal
     * applications, withdrawal paging and withdrawal cancellation.
     */
    @Autowired
    private VaultodyService vaultodyService;
    /**
     * Supplies refusal reasons, both one by id and as a keyed list.
     */
    @Autowired
    private SysReasonsRefusalService sysReasonsRefusalService;
    /**
     * The remaining four services back the read-only app content endpoints at the end: version
     * detail, common problems, privacy policy and problem types.
     */
    @Autowired
    private UcardAppVersionService ucardAppVersionService;
    @Autowired
    private UcardAppCommonProblemService ucardAppCommonProblemService;
    @Autowired
    private UcardAppPrivacyPolicyService ucardAppPrivacyPolicyService;
    @Autowired
    private UcardAppCommonProblemTypeService ucardAppCommonProblemTypeService;

    /**
     * Pages the card types offered to the app; apart from the forced status below, the body
     * reaches the service as sent.
     */
    @PostMapping(value = "/card/types/page")
    public ResultWithPagerDto<CardTypeDto> getCardTypePageList(@RequestBody CardTypePageEntity entity) throws Exception {
        // The client's enableStatus is always overwritten with 1, so this endpoint cannot page
        // card types with any other status.
        entity.setEnableStatus(1);
        return ucardCardService.getCardTypePageList(entity);
    }

    @PostMapping("/card/types/list")
    public BaseResultDto getCardTypeList(@RequestBody CardTypeEntity entity, InfoEntity infoEntity) throws Exception {
        // Unlike the paged variant, this list is scoped by the cId of the caller's customer info,
        // replacing any cId in the body; the service's plain list is then wrapped with success.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return BaseResultDto.success(ucardCardService.getCardTypeList(entity));
    }

    /**
     * aliyun获取websdk连接
     *
     * @param kycFillEntity
     * @param entity token解析信息
     */
    @PostMapping("/getWebsdkLink")
    public BaseResultDto getWebsdkLink(@RequestBody WebsdkLinkAliEntity kycFillEntity, InfoEntity entity) throws Exception {
        // Passes the customer record id (getId, not getCId) together with the body; the service's
        // BaseResultDto is returned unchanged.
        return kycService.getWebsdkLink(kycFillEntity, entity.getCustomInfo().getId());
    }

    /**
     * 注册商户用户
     */
    @PostMapping(value = "/merchant/user/register")
    public BaseResultDto registerMerchantUser(@RequestBody @Validated CardMerchantUserEntity request, InfoEntity entity, HttpServletRequest servletRequest) throws ServiceException {
        // The client IP is read from the servlet request, not from the body, so any ipAddress the
        // client sent is replaced.
        String ip = GetIpAndMac.getIp(servletRequest);
        request.setIpAddress(ip);
        // Both identifiers from the customer info are stamped: customId gets getId and cId gets
        // getCId. operateUser also gets the cId, so the operator recorded for the registration is
        // the customer itself.
        request.setCustomId(entity.getCustomInfo().getId());
        request.setCId(entity.getCustomInfo().getCId());
        request.setOperateUser(entity.getCustomInfo().getCId());
        return ucardCardService.registerMerchantUser(request);
    }

    /**
     * 更新商户用户
     */
    @PostMapping(value = "/merchant/user/update")
    public BaseResultDto updateMerchantUser(@RequestBody @Validated CardMerchantUserEntity request, InfoEntity entity) throws ServiceException {
        // Same stamping as registration, except that no IP address is recorded on update.
        request.setCustomId(entity.getCustomInfo().getId());
        request.setCId(entity.getCustomInfo().getCId());
        request.setOperateUser(entity.getCustomInfo().getCId());
        return ucardCardService.updateMerchantUser(request);
    }

    /**
     * 注册更新用户邮寄地址
     */
    @PostMapping(value = "/merchant/user/address/update")
    public BaseResultDto updateUserMailingAddress(@RequestBody WasabiSaveUserMailingAddressEntity request) throws ServiceException {
        // The body is forwarded as received; no customer fields are set here, so the service works
        // only with what the client sent.
        return ucardCardService.updateUserMailingAddress(request);
    }

    /**
     * 获取卡剩余申请次数
     */
    @PostMapping("/apply/reduction/num")
    public BaseResultDto getApplyReductionNum(InfoEntity infoEntity) throws ServiceException {
        // Keyed by the customer record id; the count returned by the service is plain data, so it
        // is wrapped in a success result.
        return BaseResultDto.success(customInfoService.getApplyReductionNum(infoEntity.getCustomInfo().getId()));
    }

    /**
     * 查询单个wasabi用户
     */
    @PostMapping("/merchant/user/single")
    public BaseResultDto merchantUserSingle(InfoEntity infoEntity) throws Exception {
        // Looks the merchant user up by the customer record id rather than by the cId.
        return ucardCardService.merchantUserSingle(infoEntity.getCustomInfo().getId());
    }

    @PostMapping(value = "/merchant/kyc/page")
    ResultWithPagerDto<CardKycStatusDto> getKycPageList(@RequestBody CardKycStatusPageEntity entity) throws ServiceException {
        // The KYC paging criteria come only from the body.
        return kycService.getKycPageList(entity);
    }

    /**
     * 卡申请
     */
    @PostMapping("/card/apply")
    public BaseResultDto applyCard(@RequestBody CardApplyEntity request, InfoEntity infoEntity) throws Exception {
        // cId comes from the customer info, so an application is always filed under the caller's
        // cId whatever the body holds.
        request.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.applyCard(request);
    }

    /**
     * 卡申请进度
     */
    @PostMapping("/card/apply/progress")
    public BaseResultDto queryApplyProgress(@RequestBody CardApplyProgressEntity request) throws Exception {
        // The body goes to the service unchanged, and the service's result object is returned as
        // is.
        return ucardCardService.queryApplyProgress(request);
    }

    //申请记录
    @PostMapping(value = "/card/apply/page")
    public ResultWithPagerDto<CardApplyDto> getCardApplyPageList(@RequestBody CardApplyPageEntity entity) throws ServiceException {
        // The body's paging criteria go to the service unchanged.
        return ucardCardService.getCardApplyPageList(entity);
    }

    /**
     * 申请详情
     */
    @PostMapping("/card/apply/details")
    public BaseResultDto cardApplyDetails(@RequestBody BaseEntity entity) throws ServiceException {
        return ucardCardService.cardApplyDetails(entity);
    }

    /**
     * card列表
     */
    @PostMapping("/card/list")
    public BaseResultDto getCardList(@RequestBody CardPageEntity entity, InfoEntity infoEntity) throws ServiceException {
        // The cId is replaced first; the service returns plain data here, so the handler wraps it
        // with BaseResultDto.success.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return BaseResultDto.success(ucardCardService.getCardList(entity));
    }

    /**
     * 查询单个ucard
     *
     * @param entity 查询入参
     * @return cardDto
     * @throws ServiceException 业务异常
     */
    @PostMapping(value = "/card/single")
    public BaseResultDto getCardSingle(@RequestBody SingleLongEntity entity) throws ServiceException {
        // Wrapped in success because getCardSingle returns the card data itself rather than a
        // result object.
        return BaseResultDto.success(ucardCardService.getCardSingle(entity));
    }

    /**
     * 卡激活
     */
    @PostMapping("/card/activate")
    public BaseResultDto<WasabiActiveCardDto> activateCard(@RequestBody WasabiActiveCardEntity request, InfoEntity infoEntity) throws Exception {
        // The activation result is typed as WasabiActiveCardDto and returned exactly as the
        // service built it.
        request.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.activeCard(request);
    }

    /**
     * The mapping is given as a one-element path array, which behaves the same as a single path.
     */
    @PostMapping(value = {"/card/recharge"})
    public BaseResultDto rechargeCard(@RequestBody WasabiBalanceEntity request, InfoEntity infoEntity) throws Exception {
        request.setCId(infoEntity.getCustomInfo().getCId());
        // Recharging is delegated to cardDeposit once cId has been fixed from the customer info.
        return ucardCardService.cardDeposit(request);
    }

    @PostMapping("/card/wallet/balance")
    public BaseResultDto<WalletBalanceDto> walletBalance(@RequestBody WalletBalanceEntity request, InfoEntity infoEntity) throws ServiceException {
        // The wallet balance is read for the cId taken from the customer info, not from the body.
        request.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.walletBalance(request);
    }

    @PostMapping(value = "/card/wallet/record/page")
    public ResultWithPagerDto<CardWalletRecordDto> getCardWalletRecordPageList(@RequestBody CardWalletRecordPageEntity entity, InfoEntity infoEntity) throws ServiceException {
        // Wallet records are paged within the caller's cId; the rest of the criteria come from the
        // body.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.getCardWalletRecordPageList(entity);
    }

    /**
     * 充值列表
     */
    @PostMapping("/card/recharge/page")
    public BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(@RequestBody CardRechargePageEntity request) throws ServiceException {
        // Returns a report result that carries both the page of recharge orders and a
        // CardRechargeOrderSumDto summary for them.
        return ucardCardService.queryRechargePageList(request);
    }

    /**
     * 卡余额
     */
    @PostMapping("/card/balance")
    public BaseResultDto<WasabiBalanceInfoDto> queryCardBalance(@RequestBody WasabiBalanceInfoEntity request) throws ServiceException {
        // The service builds the typed balance result itself; the handler adds nothing.
        return ucardCardService.getBalanceInfo(request);
    }

    /**
     * 查询充值订单
     */
    @PostMapping("/card/recharge/order")
    public BaseResultDto queryRechargeOrder(@RequestBody CardRechargeOrderQueryEntity request) throws Exception {
        // Deposit orders are queried through queryDepositOrder with the body as sent.
        return ucardCardService.queryDepositOrder(request);
    }

    /**
     * 修改密码
     */
    @PostMapping("/card/password/reset")
    public BaseResultDto<WasabiUpdatePinDto> resetPassword(@RequestBody WasabiUpdatePinEntity entity, InfoEntity infoEntity) throws Exception {
        // PIN change goes through updatePin with cId fixed from the customer info; every other
        // field comes from the body.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.updatePin(entity);
    }

    /**
     * 卡冻结
     */
    @PostMapping("/card/freeze")
    public BaseResultDto freezeCard(@RequestBody WasabiFreezeAndUnfreezeEntity request, InfoEntity infoEntity) throws Exception {
        // Freeze and unfreeze share one request type and the same cId stamping; only the service
        // call differs.
        request.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.cardFreeze(request);
    }

    /**
     * 卡解冻
     */
    @PostMapping("/card/unfreeze")
    public BaseResultDto unfreezeCard(@RequestBody WasabiFreezeAndUnfreezeEntity request, InfoEntity infoEntity) throws Exception {
        request.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.cardUnfreeze(request);
    }

    /**
     * Ucard交易信息查询
     */
    @PostMapping("/card/transac/page")
    public ResultWithPagerDto<CardTransacOrderDto> getTransactionPageList(@RequestBody CardTransacOrderPageEntity request) throws ServiceException {
        // Transactions are paged with the body's criteria as sent.
        return ucardCardService.getTransacOrderPageList(request);
    }

    /**
     * 查询单个交易信息
     */
    @PostMapping("/card/transac/single")
    public BaseResultDto getTransactionSingle(@RequestBody SingleLongEntity entity) throws ServiceException {
        // Wrapped in success because getTransactionSingle returns the transaction data rather than
        // a result object.
        return BaseResultDto.success(ucardCardService.getTransactionSingle(entity));
    }


    @PostMapping("/upload/file")
    public BaseResultDto uploadFile(@RequestParam("file") MultipartFile file) throws Exception {
        // Files from this endpoint are always stored under the /wasabi middle path.
        String middlePath = "/wasabi";
        // Validation runs first; if it throws, commonUpload is never reached and nothing is
        // stored.
        wasabiDocumentApiService.validatedFile(file);
        String path = ucardFileService.commonUpload(file, middlePath);
        // The stored path returned by commonUpload goes back as the result data with the message
        // key upload_success.
        return BaseResultDto.success("upload_success", path);
    }

    /**
     * 查询国家下拉框列表
     */
    @PostMapping("/card/country")
    public BaseResultDto getCardCountry(@RequestBody CardCountryEntity request) throws ServiceException {
        // cardCategory is always forced to 2 before the country list is built, overriding any
        // value the client sent.
        request.setCardCategory(2);
        return BaseResultDto.success(ucardCardService.getCardCountryList(request));
    }

    //职业
    @PostMapping("/card/occupation/list")
    public BaseResultDto<List<WasabiOccupationsDto>> getOccupationList() throws ServiceException {
        // Takes no body; the service returns a ready typed result.
        return ucardCardService.getOccupationList();
    }

    @PostMapping("/card/permission/verify")
    public BaseResultDto permissionVerify(InfoEntity entity) throws ServiceException {
        // The whole customer info object is handed to the permission check, not just one of its
        // ids.
        return ucardPermissionService.permissionVerify(entity.getCustomInfo());
    }

    /**
     * 证件类型下拉框列表
     */
    @PostMapping(value = "/card/id/type/config/list")
    public ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(@RequestBody CardIdTypeConfigPageEntity entity) throws ServiceException {
        // The dropdown is served through the paged result type, with paging criteria taken from
        // the body.
        return ucardTypeConfigService.getCardIdTypeConfigList(entity);
    }

    /**
     * 银行所在城市
     */
    @PostMapping("/global/query/bank/cities")
    public BaseResultDto queryBankCities(@RequestBody CardBankCitiesEntity entity) throws ServiceException {
        // The bank-city lookup is delegated as sent.
        return globalService.queryBankCities(entity);
    }

    /**
     * 查询cvv 发送邮箱验证码
     */
    @PostMapping("/query/cvv/send/code")
    public BaseResultDto queryCvvSendCode(@RequestBody @Validated CardSendEmailCodeEntity entity, HttpServletRequest req) throws ServiceException {
        //获取访问 IP
        entity.setIp(GetIpAndMac.getIp(req));
        // Server time and the requester's IP are stamped on the code request after validation, so
        // neither is taken from the body.
        entity.setTime(new Date());
        // The service call returns nothing here; any failure reaches the client as an exception
        // rather than through the response.
        ucardEmailService.queryCvvSendCode(entity);
        // On success the response carries only the send_success message.
        return BaseResultDto.success("send_success");
    }

    /**
     * 查询CVV验证邮箱验证码
     */
    @PostMapping("/query/cvv/verify/code")
    public BaseResultDto queryCvvVerifyCode(@RequestBody @Validated CardQueryCvvVerifyEmailCodeEntity entity) throws Exception {
        // The validated code check returns the service's result object unchanged.
        return ucardEmailService.queryCvvVerifyCode(entity);
    }

    /**
     * 账户下拉框
     */
    @PostMapping("/account/dropdown")
    public BaseResultDto<List<AccountDropdownDto>> accountDropdown(@RequestBody AccountInfoListEntity entity, InfoEntity infoEntity) throws Exception {
        // The remote account lookup is scoped by the customer record id.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        BaseResultDto<List<AccountInfoDto>> resultDto = accountInfoFeignService.accountDropdown(entity);
        // Only code 200 counts as success; any other code becomes an error response carrying the
        // remote message.
        if (resultDto.getCode() == 200) {
            List<AccountDropdownDto> dropdownDtos = Lists.newArrayList();
            List<AccountInfoDto> dtos = resultDto.getData();
            // Each AccountInfoDto is copied into a new AccountDropdownDto by matching property
            // names, keeping order: three accounts in give three dropdown entries in the same
            // order, each holding only the properties both classes share.
            dtos.forEach(item -> {
                AccountDropdownDto accountDropdownDto = new AccountDropdownDto();
                BeanUtils.copyProperties(item, accountDropdownDto);
                dropdownDtos.add(accountDropdownDto);
            });
            return BaseResultDto.success(dropdownDtos);
        }
        return BaseResultDto.error(resultDto.getMsg());
    }

    /**
     * 查询汇率
     */
    @PostMapping("/global/query/exchange/rate")
    public BaseResultDto queryExchangeRate(@RequestBody GlobalQueryExchangeRateEntity entity) throws Exception {
        // The rate lookup returns plain data, which is wrapped in success.
        return BaseResultDto.success(globalService.queryExchangeRate(entity));
    }

    /**
     * 获取商户账户下拉框
     */
    @PostMapping("/card/account/dropdown")
    public BaseResultDto cardAccountDropdown(InfoEntity infoEntity) throws Exception {
        // The request entity is built here rather than read from a body, and only its cId is set.
        CardAccountDropdownEntity entity = new CardAccountDropdownEntity();
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.cardAccountDropdown(entity);
    }

    /**
     * 创建全球订单
     */
    @PostMapping("/global/create/order")
    public BaseResultDto globalCreateOrder(@RequestBody GlobalCreateOrderEntity entity, InfoEntity infoEntity) throws Exception {
        // A new global order is always created under the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return globalService.globalCreateOrder(entity);
    }

    /**
     * 全球交易分页列表
     */
    @PostMapping("/global/order/page/list")
    public BaseReportResultDto<List<GlobalOrderDto>, GlobalOrderSumDto> globalOrderPageList(@RequestBody GlobalOrderPageEntity entity, InfoEntity infoEntity) throws Exception {
        // Returns a report result with both the page of global orders and a GlobalOrderSumDto
        // summary, scoped by the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return globalService.globalOrderPageList(entity);
    }

    /**
     * 全球交易补交资料
     *
     * @param entity    入参
     * @param infoEntity token解析信息
     */
    @PostMapping("/global/supplementary/data")
    public BaseResultDto supplementaryData(@RequestBody WasabiTransactionSubmitRfiEntity entity, InfoEntity infoEntity) throws Exception {
        // Supplementary material is attached under the caller's cId before delegating.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return globalService.supplementaryData(entity);
    }

    /**
     * 货币下拉框列表
     */
    @PostMapping("/global/currencies/dropdown")
    public BaseResultDto getCurrenciesDropdown(@RequestBody GlobalCurrenciesDropdownEntity entity) throws ServiceException {
        // The currency dropdown is delegated with the body as sent.
        return globalService.getCurrenciesDropdown(entity);
    }

    /**
     * 创建订单字段列表
     *
     * @param entity 入参
     */
    @PostMapping("/global/currencies/field/list")
    public BaseResultDto getCurrenciesFieldList(@RequestBody @Validated GlobalCurrenciesFieldListEntity entity) throws ServiceException {
        // The body is checked with @Validated before the field list is looked up.
        return globalService.getCurrenciesFieldList(entity);
    }

    /**
     * 获取全球交易详情
     */
    @PostMapping("/global/order/details")
    public BaseResultDto queryGlobalOrderDetails(@RequestBody BaseEntity entity) throws ServiceException {
        // Order details are looked up from the body's BaseEntity as sent.
        return globalService.queryGlobalOrderDetails(entity);
    }

    /**
     * 退票
     *
     * @param entity 参数
     */
    @PostMapping("/global/cancel/order")
    public BaseResultDto globalCancelOrder(@RequestBody GlobalCancelOrderEntity entity, InfoEntity infoEntity) throws Exception {
        // Cancellation is filed under the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return globalService.globalCancelOrder(entity);
    }

    /**
     * 获取Global用户详情
     *
     * @param entity token信息获取客户id
     */
    @PostMapping("/global/user/details")
    public BaseResultDto findGlobalUserDetails(InfoEntity entity) throws ServiceException {
        // The whole InfoEntity is passed, so the service reads the customer id from it itself.
        return globalService.findGlobalUserDetails(entity);
    }

    /**
     * Global收方人列表
     */
    @PostMapping("/global/receiver/user/list")
    BaseResultDto getGlobalReceiverUserList(@RequestBody GlobalReceiverUserEntity entity) throws ServiceException {
        // The receiver list is fetched with the body's criteria as sent.
        return globalService.getGlobalReceiverUserList(entity);
    }

    /**
     * Global收方人删除
     *
     * @param entity 参数
     */
    @PostMapping("/global/receiver/user/delete")
    BaseResultDto deleteGlobalReceiverUser(@RequestBody BaseEntity entity) throws ServiceException {
        // Deletion takes the body's BaseEntity as sent.
        return globalService.deleteGlobalReceiverUser(entity);
    }

    /**
     * 钱包币种和链
     */
    @PostMapping("/card/blockchain/config/dropdown")
    BaseResultDto getCardBlockchainConfigDropdown(@RequestBody CardBlockchainConfigDropdownEntity entity) throws ServiceException {
        // The coin and chain dropdown is delegated as sent.
        return ucardBlockchainService.getCardBlockchainConfigDropdown(entity);
    }

    /**
     * 获取区块链充值显示的地址
     *
     * @param entity 入参
     */
    @PostMapping("/card/wallet/generate/deposit/address")
    public BaseResultDto generateDepositAddress(@RequestBody VaultodyGenerateDepositAddressEntity entity) throws Exception {
        // The address is generated first and then linked for the request's blockchain; if linking
        // throws, the address is never returned to the client.
        String address = vaultodyService.generateDepositAddress(entity);
        vaultodyService.linkAddress(entity.getBlockchain(), address);
        // The new address is returned as the result data with the message success.
        return BaseResultDto.success("success", address);
    }

    /**
     * 提现撤销
     *
     * @param entity 请求参数
     */
    @PostMapping("/card/wallet/withdraw/cancel")
    BaseResultDto walletWithdrawCancel(@RequestBody CardWalletWithdrawCancelEntity entity, InfoEntity infoEntity) throws Exception {
        // The withdrawal cancellation is scoped by the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return vaultodyService.walletWithdrawCancel(entity);
    }

    /**
     * 钱包发送邮件验证码
     *
     * @param entity 请求参数
     */
    @PostMapping("/card/wallet/send/email/code")
    public BaseResultDto sendEmailCode(@RequestBody CardSendEmailCodeEntity entity) throws Exception {
        // Unlike queryCvvSendCode, no IP or time is stamped and the body is not @Validated before
        // sending.
        ucardEmailService.sendEmailCode(entity);
        return BaseResultDto.success("send_success");
    }

    /**
     * 区块链充值分页列表
     */
    @PostMapping("/card/wallet/deposit/page")
    ResultWithPagerDto<UcardWalletDepositDto> getWalletDepositPage(@RequestBody CardWalletDepositPageEntity entity, InfoEntity infoEntity) throws ServiceException {
        // Deposit records are paged within the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return vaultodyService.getWalletDepositPage(entity);
    }

    /**
     * 钱包提现申请
     *
     * @param entity     请求参数
     * @param infoEntity token解析
     */
    @PostMapping("/card/wallet/withdraw/apply")
    BaseResultDto walletWithdrawApply(@RequestBody CardWalletWithdrawApplyEntity entity, InfoEntity infoEntity) throws Exception {
        // The withdrawal application is filed under the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return vaultodyService.walletWithdrawApply(entity);
    }

    /**
     * 提现分页列表
     *
     * @param entity     请求参数
     * @param infoEntity 解析参数
     */
    @PostMapping("/card/wallet/withdraw/page")
    ResultWithPagerDto<UcardWalletWithdrawDto> getWalletWithdrawPage(@RequestBody CardWalletWithdrawPageEntity entity, InfoEntity infoEntity) throws ServiceException {
        // Wallet withdrawals are paged within the caller's cId.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return vaultodyService.getWalletWithdrawPage(entity);
    }

    /**
     * 卡提现分页列表
     *
     * @param entity     请求参数
     * @param infoEntity 解析参数
     */
    @PostMapping("/card/withdraw/page")
    ResultWithPagerDto<CardWithdrawDto> queryCardWithdrawPage(@RequestBody CardWithdrawPageEntity entity, InfoEntity infoEntity) throws ServiceException {
        // Card withdrawals are paged within the caller's cId through ucardCardService, not
        // vaultodyService.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return ucardCardService.queryCardWithdrawPage(entity);
    }

    /**
     * 查询理由单个查询
     */
    @PostMapping("/reasons/refusal/search/single")
    public BaseResultDto searchLingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The single reason is a plain DTO and is wrapped in success, whereas the list endpoint
        // below passes the service's result through.
        SysReasonsRefusalSearchDto result = sysReasonsRefusalService.searchSingle(entity);
        return BaseResultDto.success(result);
    }

    /**
     * 查询理由列表
     */
    @PostMapping("/reasons/refusal/list")
    public BaseResultDto list(@RequestBody @Validated SysReasonsRefusalSearchEntity entity) throws Exception {
        // The service already wraps its results, as a map keyed by string, so the handler returns
        // it unchanged.
        BaseResultDto<Map<String, SysReasonsRefusalSearchDto>> result = sysReasonsRefusalService.searchList(entity);
        return result;
    }

    /**
     * 获取全球转账提交参数控制
     */
    @PostMapping("/global/field/params")
    public BaseResultDto getGlobalFieldParams() throws ServiceException {
        // Takes no body; the field parameters come entirely from the service.
        return globalService.getGlobalFieldParams();
    }

    /**
     * 获取wasabiAPP最新版本详情
     */
    @PostMapping("/card/app/version/detail")
    public BaseResultDto getLatestCardAppVersion(@RequestBody @Validated CardAppVersionDetailEntity entity) throws ServiceException {
        // The validated body decides which version detail the service looks up.
        return ucardAppVersionService.getLatestCardAppVersion(entity);
    }

    /**
     * 常用问题分页列表
     *
     * @param entity 入参
     */
    @PostMapping("/card/app/common/problem/page")
    ResultWithPagerDto<CardAppCommonProblemDto> getCardAppCommonProblemPageList(@RequestBody CardAppCommonProblemPageEntity entity) throws ServiceException {
        // Problems are paged with the body's criteria as sent.
        return ucardAppCommonProblemService.getCardAppCommonProblemPageList(entity);
    }

    /**
     * 隐私政策分页列表
     */
    @PostMapping("/card/app/privacy/policy/page")
    ResultWithPagerDto<CardAppPrivacyPolicyDto> getCardAppPrivacyPolicyPageList(@RequestBody CardAppPrivacyPolicyPageEntity entity) throws ServiceException {
        // Privacy policy entries are paged with the body's criteria as sent.
        return ucardAppPrivacyPolicyService.getCardAppPrivacyPolicyPageList(entity);
    }

    /**
     * 卡APP常用问题类型下拉框
     *
     * @param entity 参数
     * @return 返回结果
     */
    @PostMapping("/card/app/common/problem/type/dropdown")
    BaseResultDto cardAppCommonProblemTypeDropdown(@RequestBody @Validated CardAppCommonProblemTypeDropdown entity) throws ServiceException {
        // The validated body is passed straight to the dropdown lookup.
        return ucardAppCommonProblemTypeService.cardAppCommonProblemTypeDropdown(entity);
    }
}
