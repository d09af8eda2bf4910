/*
 * Exposes the card program's operations as POST endpoints under /ucard/api, covering card types,
 * merchants, KYC, card application and upkeep, recharges, transactions, transfers, file upload and
 * card countries. Every handler is a thin pass-through: Spring binds the request, the handler
 * sometimes overwrites one field, and one of three injected services does the work. Three handlers
 * replace the body's cId with the one carried by a separately bound InfoEntity, so those lookups
 * follow that value rather than the client's. A ServiceException is never caught here and
 * propagates unchanged to whatever handles it upstream.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyProgressDto;
import com.crm.rely.backend.core.dto.ucard.CardBalanceDto;
import com.crm.rely.backend.core.dto.ucard.CardFreezeDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeEstimateDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.GlobalExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderInfoDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferBankDto;
import com.crm.rely.backend.core.dto.ucard.KycStatusDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardActivateEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardBalanceEntity;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperateEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeEstimateEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPayeeEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPayerEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPaymentEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalPaymentPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalSubmitDisputeEntity;
import com.crm.rely.backend.core.entity.ucard.KycAttachmentUploadEntity;
import com.crm.rely.backend.core.entity.ucard.KycEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardApiService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Ucard
 */
@RestController
@RequestMapping("/ucard/api")
public class UcardApiController {

    private static final Logger log = LoggerFactory.getLogger(UcardApiController.class);

    /**
     * Serves the handlers that wrap their result here with BaseResultDto.success: the caller's
     * merchant record, card list, single card, single transaction and single transfer.
     */
    @Autowired
    private UcardApiService ucardApiService;

    /**
     * Handles most endpoints. Its results are mostly returned as they are, so the service builds
     * the success or failure wrapper itself; the card type list, file upload and card country
     * calls are the exceptions.
     */
    @Autowired
    private UcardService ucardService;

    /**
     * Used only by getCardTypeList, so card type lookups go through two services: the paged list
     * through ucardService, the plain list through this one.
     */
    @Autowired
    private UcardCardService ucardCardService;

    //*************************************************************************************
    //card type
    //*************************************************************************************
    /**
     * getCardTypePageList
     *
     * @param entity
     * @throws ServiceException
     */
    @PostMapping(value = "/card/types/page")
    public ResultWithPagerDto<CardTypeDto> getCardTypePageList(@RequestBody CardTypePageEntity entity) throws ServiceException {
        // only enabled card types
        entity.setEnableStatus(1);
        // The enable status is set after binding, so any value the client sent is overwritten and
        // cannot widen the page to other statuses.
        return ucardService.getCardTypePageList(entity);
    }

    /**
     * getCardTypeList
     *
     * @param entity
     * @param infoEntity
     * @throws Exception
     */
    @PostMapping(value = "/card/types/list")
    public BaseResultDto getCardTypeList(@RequestBody CardTypeEntity entity, InfoEntity infoEntity) throws Exception {
        // Only the entity is bound from the JSON body; the cId comes from infoEntity's custom info
        // and replaces any cId in the body. If getCustomInfo() returns null, this line throws a
        // NullPointerException before the service is reached.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        // The service returns a plain value, so the success wrapper is added here; a failure
        // reaches the client only as a thrown exception.
        return BaseResultDto.success(ucardCardService.getCardTypeList(entity));
    }

    //*************************************************************************************
    //merchant
    //*************************************************************************************
    /**
     * register merchant
     *
     * @param request 商户注册请求参数
     * @return 注册结果
     */
    @PostMapping(value = "/merchant/user/register")
    public BaseResultDto registerMerchantUser(@RequestBody MerchantUserEntity request) throws ServiceException {
        // Unlike the cId-scoped handlers, the merchant entity goes to the service exactly as the
        // client sent it, and the service's own BaseResultDto is returned.
        return ucardService.registerMerchantUser(request);
    }

    /**
     * update merchant
     *
     * @param request 商户更新请求参数
     * @return 更新结果
     */
    @PostMapping(value = "/merchant/user/update")
    public BaseResultDto updateMerchantUser(@RequestBody MerchantUserEntity request) throws ServiceException {
        // Takes the same MerchantUserEntity type as registration, so one payload shape serves both
        // calls; any difference between create and update is decided in the service.
        return ucardService.updateMerchantUser(request);
    }

    /**
     * merchantUserSingle
     *
     * @param entity
     * @throws ServiceException
     */
    @PostMapping(value = "/merchant/user/single")
    public BaseResultDto merchantUserSingle(InfoEntity entity) throws ServiceException {
        // No request body is read here: the only input is the cId from the bound InfoEntity, so
        // the record returned depends on that value alone.
        return BaseResultDto.success(ucardApiService.merchantUserSingle(entity.getCustomInfo().getCId()));
    }

    //*************************************************************************************
    //kyc
    //*************************************************************************************
    /**
     * kycPageList
     *
     * @param entity
     * @return ResultWithPagerDto<CardKycStatusDto>
     * @throws ServiceException
     */
    @PostMapping(value = "/merchant/kyc/page")
    ResultWithPagerDto<CardKycStatusDto> getKycPageList(@RequestBody CardKycStatusPageEntity entity) throws ServiceException {
        // The page filter is passed through untouched, with no cId applied in this handler, and
        // the paged result comes back in the service's own pager wrapper.
        return ucardService.getKycPageList(entity);
    }

    /**
     * 上传附件
     *
     * @param request 附件上传请求参数
     * @return 上传结果
     */
    @PostMapping(value = "/merchant/kyc/upload")
    public BaseResultDto uploadKycAttachment(@RequestBody KycAttachmentUploadEntity request) throws ServiceException {
        // The attachment arrives inside the JSON body as a KycAttachmentUploadEntity, unlike the
        // multipart upload near the end of this controller.
        return ucardService.uploadKycAttachment(request);
    }

    /**
     * 填写、提交、更新KYC资料
     *
     * @param entity KYC提交请求参数
     * @return 提交结果
     */
    @PostMapping(value = "/merchant/kyc/submit")
    public BaseResultDto submitKyc(@RequestBody KycEntity entity) throws ServiceException {
        // The same endpoint covers filling in, submitting and updating KYC data; which of these
        // happens is decided by the service from the entity's contents.
        return ucardService.submitKyc(entity);
    }

    /**
     * 查询KYC资料
     *
     * @param entity KYC查询请求参数
     * @return 封装后的KYC状态信息
     */
    @PostMapping(value = "/merchant/kyc/status")
    public BaseResultDto<KycStatusDto> queryKycStatus(@RequestBody KycEntity entity) throws ServiceException {
        // Takes the same KycEntity type as submission, so a client can send the payload it
        // submitted to read back the status.
        return ucardService.queryKycStatus(entity);
    }

    //*************************************************************************************
    //card apply
    //*************************************************************************************
    /**
     * 卡片申请
     *
     * @param request 卡片申请请求参数
     * @return 申请结果
     */
    @PostMapping(value = "/card/apply")
    public BaseResultDto applyCard(@RequestBody CardApplyEntity request) throws ServiceException {
        // The application result, success or failure, is whatever wrapper the service builds;
        // nothing is checked or changed here.
        return ucardService.applyCard(request);
    }

    /**
     * 卡片申请进度查询
     *
     * @param request 申请进度查询参数
     * @return 申请进度信息
     */
    @PostMapping(value = "/card/apply/progress")
    public BaseResultDto<CardApplyProgressDto> queryApplyProgress(@RequestBody CardApplyProgressEntity request) throws ServiceException {
        // The progress query is a separate call from the application, and the service returns its
        // own typed CardApplyProgressDto wrapper.
        return ucardService.queryApplyProgress(request);
    }

    //*************************************************************************************
    //card list
    //*************************************************************************************
    /**
     * getCardList
     *
     * @param entity
     * @param infoEntity
     * @return BaseResultDto
     * @throws ServiceException
     */
    @PostMapping(value = "/card/list")
    public BaseResultDto getCardList(@RequestBody CardPageEntity entity, InfoEntity infoEntity) throws ServiceException {
        // As with the card type list, the body's cId is overwritten from infoEntity, so the card
        // list is limited to that value whatever the client sent.
        entity.setCId(infoEntity.getCustomInfo().getCId());
        // The service result is wrapped here as a success; an empty list still produces a success
        // response.
        return BaseResultDto.success(ucardApiService.getCardList(entity));
    }

    /**
     * getCardSingle
     *
     * @param entity
     * @return BaseResultDto
     * @throws ServiceException
     */
    @PostMapping(value = "/card/single")
    public BaseResultDto getCardSingle(@RequestBody SingleLongEntity entity) throws ServiceException {
        // The id in the SingleLongEntity goes to the service as sent; no cId is set in this
        // handler.
        return BaseResultDto.success(ucardApiService.getCardSingle(entity));
    }

    /**
     * 卡片激活
     *
     * @param request 卡片激活请求
     * @return 激活结果
     */
    @PostMapping("/card/activate")
    public BaseResultDto<CardActivateDto> activateCard(@RequestBody CardActivateEntity request) throws ServiceException {
        // Activation returns the service's typed CardActivateDto wrapper rather than a plain value
        // wrapped here.
        return ucardService.activateCard(request);
    }

    //*************************************************************************************
    //card recharge
    //*************************************************************************************
    /**
     * 查询银行卡充值汇率和手续费
     *
     * @param request 查询请求参数
     * @return 充值汇率和手续费信息
     */
    @PostMapping(value = "/card/recharge/estimate")
    public BaseResultDto<CardRechargeEstimateDto> queryRechargeEstimate(@RequestBody CardRechargeEstimateEntity request) throws ServiceException {
        // Queries the rate and fee for a recharge; it goes to a different endpoint and entity type
        // from the recharge itself, so no order is created.
        return ucardService.queryRechargeEstimate(request);
    }

    /**
     * 银行卡充值申请
     *
     * @param request 充值申请请求参数
     * @return 充值申请结果
     */
    @PostMapping(value = "/card/recharge")
    public BaseResultDto<CardRechargeDto> rechargeCard(@RequestBody CardRechargeEntity request) throws ServiceException {
        // Submits the recharge; the resulting CardRechargeDto and its wrapper come from the
        // service unchanged.
        return ucardService.rechargeCard(request);
    }

    /**
     * queryRechargePageList
     *
     * @param request
     * @return BaseReportResultDto<List < CardRechargeOrderDto>, CardRechargeOrderSumDto>
     * @throws ServiceException
     */
    @PostMapping(value = "/card/recharge/page")
    public BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(@RequestBody CardRechargePageEntity request) throws ServiceException {
        // The report wrapper carries two payloads: the page of CardRechargeOrderDto rows and a
        // separate CardRechargeOrderSumDto summary, both built by the service.
        return ucardService.queryRechargePageList(request);
    }

    /**
     * queryCardBalance
     *
     * @param request
     */
    @PostMapping(value = "/card/balance")
    public BaseResultDto<List<CardBalanceDto>> queryCardBalance(@RequestBody CardBalanceEntity request) throws ServiceException {
        // The balance result is a list of CardBalanceDto, so a single request can return more than
        // one balance entry.
        return ucardService.queryCardBalance(request);
    }

    /**
     * 卡片冻结
     *
     * @param request 卡片冻结请求参数
     * @return 卡片冻结结果
     */
    @PostMapping(value = "/card/freeze")
    public BaseResultDto<CardFreezeDto> freezeCard(@RequestBody CardOperateEntity request) throws ServiceException {
        // Freeze and unfreeze take the same CardOperateEntity and return the same CardFreezeDto
        // type; only the service method called differs.
        return ucardService.freezeCard(request);
    }

    /**
     * 卡片解冻
     *
     * @param request 卡片解冻请求参数
     * @return 卡片解冻结果
     */
    @PostMapping(value = "/card/unfreeze")
    public BaseResultDto<CardFreezeDto> unfreezeCard(@RequestBody CardOperateEntity request) throws ServiceException {
        // Mirrors freezeCard, calling the unfreeze operation with an identical payload type.
        return ucardService.unfreezeCard(request);
    }

    //*************************************************************************************
    //card transaction
    //*************************************************************************************
    @PostMapping(value = "/card/transac/page")
    public ResultWithPagerDto<CardTransacOrderDto> getTransactionPageList(@RequestBody CardTransacOrderPageEntity request) throws ServiceException {
        // The handler name says transaction, but it calls getTransacOrderPageList, and the pager
        // wrapper it returns comes from the service.
        return ucardService.getTransacOrderPageList(request);
    }

    /**
     * getTransactionSingle
     *
     * @param entity
     * @return BaseResultDto
     * @throws ServiceException
     */
    @PostMapping(value = "/card/transac/single")
    public BaseResultDto getTransactionSingle(@RequestBody SingleLongEntity entity) throws ServiceException {
        // Only the id from the body is used; the service result is wrapped here as a success.
        return BaseResultDto.success(ucardApiService.getTransactionSingle(entity));
    }

    //*************************************************************************************
    //transfer
    //*************************************************************************************
    /**
     * 查询转账银行列表
     *
     * @return 转账银行列表
     */
    @PostMapping(value = "/transfer/banks")
    public BaseResultDto<List<GlobalTransferBankDto>> queryBankList() throws ServiceException {
        // Takes no request body at all; the bank list depends only on the service.
        return ucardService.queryBankList();
    }

    /**
     * 查询汇率和手续费
     *
     * @param request 查询请求参数
     * @return 汇率和手续费信息
     */
    @PostMapping(value = "/transfer/rate")
    public BaseResultDto<GlobalExchangeRateDto> queryExchangeRate(@RequestBody GlobalExchangeRateEntity request) throws ServiceException {
        // Queries the exchange rate and fee for a transfer, using an entity type separate from the
        // recharge estimate.
        return ucardService.queryExchangeRate(request);
    }

    /**
     * 转账验证
     *
     * @param request 验证请求参数
     * @return 验证结果
     */
    @PostMapping(value = "/transfer/validate")
    public BaseResultDto validateTransfer(@RequestBody GlobalPaymentEntity request) throws ServiceException {
        // Takes the same GlobalPaymentEntity as the transfer endpoint, so one payload can be
        // validated here and then submitted unchanged.
        return ucardService.validateTransfer(request);
    }

    /**
     * 转账付款人信息验证
     *
     * @param request 付款人信息验证请求参数
     * @return 验证结果
     */
    @PostMapping(value = "/transfer/validate/payer")
    public BaseResultDto validatePayer(@RequestBody GlobalPayerEntity request) throws ServiceException {
        // Checks the payer details on their own, through a separate GlobalPayerEntity rather than
        // the full payment.
        return ucardService.validatePayer(request);
    }

    /**
     * 转账收款人信息验证
     *
     * @param request 收款人信息验证请求参数
     * @return 验证结果
     */
    @PostMapping(value = "/transfer/validate/payee")
    public BaseResultDto validatePayee(@RequestBody GlobalPayeeEntity request) throws ServiceException {
        // Checks the payee details on their own, through a separate GlobalPayeeEntity.
        return ucardService.validatePayee(request);
    }

    /**
     * 转账申请
     *
     * @param request 转账申请请求参数
     * @return 转账申请结果
     */
    @PostMapping(value = "/transfer")
    public BaseResultDto<GlobalPaymentDto> transfer(@RequestBody GlobalPaymentEntity request) throws ServiceException {
        // Submits the transfer. Nothing in this handler requires the validation endpoints to be
        // called first, so any such check belongs to the service or the client.
        return ucardService.transfer(request);
    }

    /**
     * orderPageList
     *
     * @param request
     * @throws ServiceException
     */
    @PostMapping(value = "/transfer/page")
    public ResultWithPagerDto<GlobalPaymentOrderDto> queryOrderPageList(@RequestBody GlobalPaymentPageEntity request) throws ServiceException {
        // Returns the paged transfer orders in the service's own pager wrapper; no cId or other
        // filter field is set here.
        return ucardService.queryOrderPageList(request);
    }

    /**
     * getTransferPaymentSingle
     *
     * @param entity
     * @return BaseResultDto
     * @throws ServiceException
     */
    @PostMapping(value = "/transfer/single")
    public BaseResultDto getTransferPaymentSingle(@RequestBody SingleLongEntity entity) throws ServiceException {
        // Like the other single lookups, this passes the id through and wraps the service result
        // as a success.
        return BaseResultDto.success(ucardApiService.getTransferPaymentSingle(entity));
    }

    /**
     * 转账有争议的资金申请
     *
     * @param request 提交有争议的资金请求参数
     * @return 提交结果
     */
    @PostMapping(value = "/transfer/dispute")
    public BaseResultDto submitDispute(@RequestBody GlobalSubmitDisputeEntity request) throws ServiceException {
        // Submits a dispute over transferred funds; the result wrapper is built by the service.
        return ucardService.submitDispute(request);
    }

    /**
     * 查询订单结果
     *
     * @param request 订单查询请求参数
     * @return 订单结果信息
     */
    @PostMapping(value = "/transfer/order/result")
    public BaseResultDto<GlobalOrderInfoDto> queryOrderResult(@RequestBody GlobalOrderQueryEntity request) throws ServiceException {
        // Looks up an order's result by the query entity; the returned GlobalOrderInfoDto wrapper
        // comes straight from the service.
        return ucardService.queryOrderResult(request);
    }

    //*************************************************************************************
    //upload file
    //*************************************************************************************
    @PostMapping(value = "/upload/file")
    public BaseResultDto<String> uploadFile(@RequestParam("file") MultipartFile file) throws ServiceException {
        // This handler reads a multipart part named "file", not a JSON body; since the part is
        // required, Spring rejects a request without it before this line runs. The service's
        // string result is passed to BaseResultDto.success together with the fixed "success"
        // string.
        return BaseResultDto.success("success", ucardService.uploadFile(file));
    }

    //*************************************************************************************
    //card country
    //*************************************************************************************
    @PostMapping(value = "/card/country")
    public BaseResultDto getCardCountry(@RequestBody CardCountryEntity request) throws ServiceException {
        // The country filter is passed through unchanged, and the list the service returns is
        // wrapped here as a success.
        return BaseResultDto.success(ucardService.getCardCountryList(request));
    }
}
