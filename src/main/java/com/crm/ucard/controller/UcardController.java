/*
 * Exposes the card-issuing operations under /ucard/manager as POST endpoints that merchant users,
 * KYC, card applications, cards, recharges, balances, card transactions and cross-border transfers
 * go through. Most endpoints bind a JSON body to an entity, pass it straight to UcardService and
 * return the service's result unchanged. A ServiceException from the service propagates out of the
 * endpoint as it is. The exceptions are uploadFile and getCardCountry, which wrap a bare service
 * value in BaseResultDto.success themselves. One method is not an endpoint but a daily scheduled
 * job that triggers the service's transaction sync and never lets its failure escape.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyProgressDto;
import com.crm.rely.backend.core.dto.ucard.CardBalanceDto;
import com.crm.rely.backend.core.dto.ucard.CardFreezeDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeEstimateDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderListDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderListDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.GlobalExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderInfoDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderListDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferBankDto;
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
import com.crm.ucard.service.UcardService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/ucard/manager")
public class UcardController {

    /**
     * Used only by the scheduled job at the end of the class; the endpoints themselves log
     * nothing.
     */
    private static final Logger log = LoggerFactory.getLogger(UcardController.class);

    /**
     * The single collaborator: every endpoint and the scheduled job delegate to it. The controller
     * holds no other state, so nothing here imposes an order between calls.
     */
    @Autowired
    private UcardService ucardService;

    /**
     * 获取卡产品列表
     */
    @PostMapping("/card/types/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardTypeDto> getCardTypePageList(@RequestBody CardTypePageEntity entity) throws ServiceException {

        // Paging and filters both arrive in CardTypePageEntity and the page metadata comes back in
        // ResultWithPagerDto. getCardTypes below takes no body and returns an unpaged raw
        // BaseResultDto instead.
        return ucardService.getCardTypePageList(entity);
    }

    /**
     * 卡产品列表
     */
    @PostMapping("/card/types")
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getCardTypes() throws ServiceException {
        // rollbackFor = Exception.class makes the transaction opened around this call roll back on
        // checked exceptions such as ServiceException as well. Spring's default would roll back
        // only on runtime exceptions and errors.
        return ucardService.getCardTypes();
    }

    /**
     * 获取商户用户列表
     */
    @PostMapping("/merchant/user/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<MerchantUserDto> getMerchantUserPageLists(@RequestBody MerchantUserPageEntity entity) throws ServiceException {

        // The request entity carries both the filters and the paging; the service builds the page
        // and the controller returns it untouched.
        return ucardService.getMerchantUserPageList(entity);
    }

    /**
     * 查询商户资金账户
     */
    @PostMapping("/merchant/account")
    @FeignClientAnnotation
    public BaseResultDto<List<MerchantAccountDto>> queryMerchantAccount() throws ServiceException {
        // Takes no request body, so an empty POST is enough; the accounts come back as a list
        // inside BaseResultDto.
        return ucardService.queryMerchantAccount();
    }

    /**
     * 用户注册
     */
    @PostMapping("/merchant/user/register")
    @FeignClientAnnotation
    public BaseResultDto registerMerchantUser(
            @RequestBody MerchantUserEntity request
    ) throws ServiceException {
        // Registration and update both bind MerchantUserEntity, so one payload shape serves both
        // paths. Which fields each path requires is decided in the service.
        return ucardService.registerMerchantUser(request);
    }

    /**
     * 用户信息更新
     */
    @PostMapping("/merchant/user/update")
    @FeignClientAnnotation
    public BaseResultDto updateMerchantUser(
            @RequestBody MerchantUserEntity request
    ) throws ServiceException {
        return ucardService.updateMerchantUser(request);
    }

    /**
     * 获取KYC列表
     */
    @PostMapping("/merchant/kyc/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardKycStatusDto> getKycPageList(@RequestBody CardKycStatusPageEntity entity) throws ServiceException {
        // Paged like the other /page endpoints, but declared without public, unlike its
        // neighbours.
        return ucardService.getKycPageList(entity);
    }


    /**
     * 上传KYC附件
     */
    @PostMapping("/merchant/kyc/upload")
    @FeignClientAnnotation
    public BaseResultDto uploadKycAttachment(
            @RequestBody KycAttachmentUploadEntity request
    ) throws ServiceException {
        // Takes the attachment inside a JSON entity, unlike /upload/file below, which expects a
        // multipart file part.
        return ucardService.uploadKycAttachment(request);
    }

    /**
     * 提交KYC数据
     */
    @PostMapping("/merchant/kyc/submit")
    @FeignClientAnnotation
    public BaseResultDto submitKyc(
            @RequestBody KycEntity request
    ) throws ServiceException {
        return ucardService.submitKyc(request);
    }

    /**
     * 查询KYC进度
     */
    @PostMapping("/merchant/kyc/status")
    @FeignClientAnnotation
    public BaseResultDto<KycStatusDto> queryKycStatus(@RequestBody KycEntity entity) throws ServiceException {
        // Progress is queried with the same KycEntity type that /merchant/kyc/submit accepts, so
        // one payload shape identifies the KYC record for both calls.
        return ucardService.queryKycStatus(entity);
    }

    /**
     * 申请开卡
     */
    @PostMapping("/card/apply")
    @FeignClientAnnotation
    public BaseResultDto applyCard(
            @RequestBody CardApplyEntity request
    ) throws ServiceException {
        return ucardService.applyCard(request);
    }

    /**
     * 查询开卡申请进度
     */
    @PostMapping("/card/apply/progress")
    @FeignClientAnnotation
    public BaseResultDto<CardApplyProgressDto> queryApplyProgress(
            @RequestBody CardApplyProgressEntity request
    ) throws ServiceException {
        // Returns a typed CardApplyProgressDto, whereas applyCard above returns a raw
        // BaseResultDto.
        return ucardService.queryApplyProgress(request);
    }

    /**
     * 获取开卡申请记录
     */
    @PostMapping("/card/apply/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardApplyDto> getCardApplyPageList(@RequestBody CardApplyPageEntity entity) throws ServiceException {
        return ucardService.getCardApplyPageList(entity);
    }

    /**
     * 卡列表分页查询接口
     */
    @PostMapping("/card/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<UcardCardDto> getCardPageList(@RequestBody CardPageEntity entity) throws ServiceException {
        // Paged card lookup; filters and paging both come from CardPageEntity.
        return ucardService.getCardPageList(entity);
    }

    /**
     * 激活卡片
     */
    @PostMapping("/card/activate")
    @FeignClientAnnotation
    public BaseResultDto<CardActivateDto> activateCard(
            @RequestBody CardActivateEntity request
    ) throws ServiceException {
        return ucardService.activateCard(request);
    }

    /**
     * 充值金额预估
     */
    @PostMapping("/card/recharge/estimate")
    @FeignClientAnnotation
    public BaseResultDto<CardRechargeEstimateDto> queryRechargeEstimate(
            @RequestBody CardRechargeEstimateEntity request
    ) throws ServiceException {
        // The estimate and the recharge below are separate calls. Nothing in this controller ties
        // an estimate to the recharge that follows it or requires one before the other.
        return ucardService.queryRechargeEstimate(request);
    }

    /**
     * 卡充值
     */
    @PostMapping("/card/recharge")
    @FeignClientAnnotation
    public BaseResultDto<CardRechargeDto> rechargeCard(
            @RequestBody CardRechargeEntity request
    ) throws ServiceException {

        return ucardService.rechargeCard(request);
    }

    /**
     * 充值结果查询
     */
    @PostMapping("/card/recharge/order")
    @FeignClientAnnotation
    public BaseResultDto<CardRechargeOrderDto> queryRechargeOrder(
            @RequestBody CardRechargeOrderQueryEntity request
    ) throws ServiceException {

        // Looks up one recharge order by the fields in the query entity and returns its current
        // result.
        return ucardService.queryRechargeOrder(request);
    }

    /**
     * 获取充值记录
     */
    @PostMapping("/card/recharge/records")
    @FeignClientAnnotation
    public BaseResultDto<CardRechargeOrderListDto> queryRechargeRecords(
            @RequestBody CardRechargeRecordQueryEntity request
    ) throws ServiceException {
        // Returns a plain list wrapper with no totals; the /card/recharge/page endpoint below adds
        // aggregates.
        return ucardService.queryRechargeRecords(request);

    }


    /**
     * 充值记录分页查询
     */
    @PostMapping("/card/recharge/page")
    @FeignClientAnnotation
    public BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(
            @RequestBody CardRechargePageEntity request
    ) throws ServiceException {
        // Unlike /card/recharge/records, this returns a BaseReportResultDto that pairs the page of
        // orders with a CardRechargeOrderSumDto aggregate.
        return ucardService.queryRechargePageList(request);

    }

    /**
     * 余额查询
     */
    @PostMapping("/card/balance")
    @FeignClientAnnotation
    public BaseResultDto<List<CardBalanceDto>> queryCardBalance(
            @RequestBody CardBalanceEntity request
    ) throws ServiceException {
        // One request can yield several balances, which is why the data is a list.
        return ucardService.queryCardBalance(request);

    }


    /**
     * 重置密码
     */
    @PostMapping("/card/password/reset")
    @FeignClientAnnotation
    public BaseResultDto resetPassword(
            @RequestBody CardOperateEntity request
    ) throws ServiceException {
        // resetPassword, freezeCard and unfreezeCard all bind CardOperateEntity and differ only in
        // path and in the service method called.
        return ucardService.resetPassword(request);
    }

    /**
     * 交易列表分页查询
     */
    @PostMapping("/card/transac/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardTransacOrderDto> getTransactionPageList(
            @RequestBody CardTransacOrderPageEntity request
    ) throws ServiceException {
        // The endpoint name says Transaction but the service method is getTransacOrderPageList;
        // the page holds CardTransacOrderDto rows.
        return ucardService.getTransacOrderPageList(request);
    }

    /**
     * 查询卡交易记录
     */
    @PostMapping("/card/transac")
    @FeignClientAnnotation
    public BaseResultDto<CardTransacOrderListDto> queryTransactions(
            @RequestBody CardTransacQueryEntity request
    ) throws ServiceException {
        return ucardService.queryTransactions(request);

    }

    /**
     * 冻结卡
     */
    @PostMapping("/card/freeze")
    @FeignClientAnnotation
    public BaseResultDto<CardFreezeDto> freezeCard(
            @RequestBody CardOperateEntity request
    ) throws ServiceException {
        // Freeze and unfreeze both answer with CardFreezeDto, so callers read either outcome from
        // the same shape.
        return ucardService.freezeCard(request);

    }

    /**
     * 解冻卡
     */
    @PostMapping("/card/unfreeze")
    @FeignClientAnnotation
    public BaseResultDto<CardFreezeDto> unfreezeCard(
            @RequestBody CardOperateEntity request
    ) throws ServiceException {
        return ucardService.unfreezeCard(request);

    }

    /**
     * 可转账银行列表查询
     */
    @PostMapping("/transfer/banks")
    @FeignClientAnnotation
    public BaseResultDto<List<GlobalTransferBankDto>> queryBankList(

    ) throws ServiceException {
        // Takes no body; the parentheses hold no parameter.
        return ucardService.queryBankList();
    }


    /**
     * 转账汇率查询
     */
    @PostMapping("/transfer/rate")
    @FeignClientAnnotation
    public BaseResultDto<GlobalExchangeRateDto> queryExchangeRate(
            @RequestBody GlobalExchangeRateEntity request
    ) throws ServiceException {
        return ucardService.queryExchangeRate(request);
    }

    /**
     * 转账校验
     */
    @PostMapping("/transfer/validate")
    @FeignClientAnnotation
    public BaseResultDto validateTransfer(
            @RequestBody GlobalPaymentEntity request
    ) throws ServiceException {
        // validateTransfer and transfer both bind GlobalPaymentEntity, so the same payload can be
        // checked first and then submitted. The controller does not force validation to run before
        // /transfer.
        return ucardService.validateTransfer(request);
    }

    /**
     * 转账付款人验证
     */
    @PostMapping("/transfer/validate/payer")
    @FeignClientAnnotation
    public BaseResultDto validatePayer(
            @RequestBody GlobalPayerEntity request
    ) throws ServiceException {
        // Payer and payee are checked by separate endpoints with their own entity types,
        // independent of the whole-payment check above.
        return ucardService.validatePayer(request);
    }

    /**
     * 转账收款人验证
     */
    @PostMapping("/transfer/validate/payee")
    @FeignClientAnnotation
    public BaseResultDto validatePayee(
            @RequestBody GlobalPayeeEntity request
    ) throws ServiceException {
        return ucardService.validatePayee(request);
    }

    /**
     * 提交转账请求
     */
    @PostMapping("/transfer")
    @FeignClientAnnotation
    public BaseResultDto<GlobalPaymentDto> transfer(
            @RequestBody GlobalPaymentEntity request
    ) throws ServiceException {
        return ucardService.transfer(request);
    }

    /**
     * 转账记录
     */
    @PostMapping("/transfer/orders")
    @FeignClientAnnotation
    public BaseResultDto<GlobalPaymentOrderListDto> queryOrderList(
            @RequestBody GlobalTransferOrderEntity request
    ) throws ServiceException {
        // A list of transfer orders in one wrapper; /transfer/page below returns the paged
        // variant.
        return ucardService.queryOrderList(request);
    }

    /**
     * 转账记录分页
     */
    @PostMapping("/transfer/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<GlobalPaymentOrderDto> queryOrderPageList(
            @RequestBody GlobalPaymentPageEntity request
    ) throws ServiceException {
        return ucardService.queryOrderPageList(request);
    }

    /**
     * 转账提交争议
     */
    @PostMapping("/transfer/dispute")
    @FeignClientAnnotation
    public BaseResultDto submitDispute(
            @RequestBody GlobalSubmitDisputeEntity request
    ) throws ServiceException {
        // Returns a raw BaseResultDto, so the response carries only success or failure as the
        // service reports it.
        return ucardService.submitDispute(request);
    }

    /**
     * 转账单详情
     */
    @PostMapping("/transfer/order/result")
    @FeignClientAnnotation
    public BaseResultDto<GlobalOrderInfoDto> queryOrderResult(
            @RequestBody GlobalOrderQueryEntity request
    ) throws ServiceException {
        return ucardService.queryOrderResult(request);
    }

    /**
     * 上传文件
     */
    @PostMapping("/upload/file")
    @FeignClientAnnotation
    public BaseResultDto<String> uploadFile(
            @RequestParam("file") MultipartFile file
    ) throws ServiceException {
        // Expects a multipart form part named file rather than a JSON body. The String the service
        // returns is wrapped in a success result whose message is "success"; if the service throws
        // ServiceException, no wrapping happens and the exception propagates.
        return BaseResultDto.success("success", ucardService.uploadFile(file));
    }

    /**
     * 开卡所支持的地区
     */
    @PostMapping("/card/country")
    @FeignClientAnnotation
    public BaseResultDto getCardCountry(@RequestBody CardCountryEntity request) throws ServiceException {
        // The service returns the bare country list, so the controller wraps it itself. The raw
        // BaseResultDto leaves the element type unchecked for callers.
        return BaseResultDto.success(ucardService.getCardCountryList(request));
    }

    /**
     * The daily sync of yesterday's card transactions, at 01:00 like the issuer's. Any exception,
     * not just ServiceException, is logged and swallowed, so a failed run never reaches the caller.
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void queryOrderInfo() throws ServiceException {
        // The cron string starts with a seconds field, so it fires at 01:00:00. No zone is given,
        // so Spring applies the server's default time zone.
        log.info("银行卡交易信息数据定时同步开始: {}.............................");
        try {
            ucardService.queryOrderInfo();
        } catch (Exception e) {
            // Nothing retries a failed run here; the next attempt is the following day's trigger.
            log.error("定时任务执行失败", e);
        }
    }
}
