/*
 * Receives the card provider's callbacks at /ucard/manager/callback/notify. It loads the provider
 * configuration from the system config entry UCARD_CARD, verifies a signature over the request,
 * and dispatches on the notification type to one of eight handlers. Each handler turns the untyped
 * data payload into its typed notify DTO through a fastjson round trip and passes it to
 * UcardService; the first four handlers also pass the configuration. The configuration must load
 * before verification, and verification must pass before any handler runs. Any handler failure
 * reaches the sender as ServiceException "system_error".
 */
package com.crm.ucard.controller;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ucard.CardActivateNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardFreezeNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderNotifyDto;
import com.crm.rely.backend.core.dto.ucard.CardVerify3DSNotifyDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferNotifyDto;
import com.crm.rely.backend.core.dto.ucard.GlobalTransferSubmitNotifyDto;
import com.crm.rely.backend.core.dto.ucard.KycNotifyDto;
import com.crm.rely.backend.core.dto.ucard.UcardBaseRequest;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.config.UcardConfig;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.UcardService;
import com.crm.ucard.util.PayouCardUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController()
@RequestMapping("/ucard/manager/callback")
public class UcardNotifyController {

    private static final Logger log = LoggerFactory.getLogger(UcardNotifyController.class);

    /**
     * Source of the UCARD_CARD entry. It is read on every callback, so a changed value applies
     * from the next notification.
     */
    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private UcardService ucardService;

    @PostMapping("/notify")
    @FeignClientAnnotation
    public BaseResultDto notify(
            @RequestBody UcardBaseRequest request
    ) throws Exception {
        // The full request is logged before the signature check, so rejected callbacks are still
        // recorded.
        log.info("Ucard回调通知开始：" + JSON.toJSONString(request));
        // 获取ucard系统配置
        UcardConfig ucardConfig = getUcardConfig();
        // 参数签名验证
        if (!PayouCardUtil.verifySignature(ucardConfig, JSON.toJSONString(request))) {
            // No handler runs; the sender receives an error result rather than an HTTP failure.
            return BaseResultDto.error("签名验证失败");
        }

        // Codes 1 to 8 each select one handler. For example, notifyType 4 goes to
        // handleCardRecharge, and notifyType 5 goes to handleCardActivate without the
        // configuration.
        switch (request.getNotifyType()){
            case 1:
                handleGlobalTransferNotify(request, ucardConfig);
                break;
            case 2:
                handleGlobalTransferSubmitNotify(request, ucardConfig);
                break;
            case 3:
                handleKycNotify(request, ucardConfig);
                break;
            case 4:
                handleCardRecharge(request, ucardConfig);
                break;
            case 5:
                handleCardActivate(request);
                break;
            case 6:
                handleCardFreeze(request);
                break;
            case 7:
                handleVerify3DS(request);
                break;
            case 8:
                handCardBillStatement(request);
                break;
            default:
                // Any other code gets a generic error even though the signature passed, and
                // nothing is processed.
                return BaseResultDto.error();
        }

        log.info("Ucard回调通知结束");
        // A handler logs and rethrows its failure, so the sender gets result 0 only for a
        // notification that was processed.
        return BaseResultDto.result(0);
    }

    /**
     * Reads the configuration afresh on each call. A missing UCARD_CARD entry aborts the callback
     * with ServiceException "system_error" before the signature is checked.
     */
    public UcardConfig getUcardConfig() throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("UCARD_CARD");

        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }

        // The entry's value is expected to be a JSON object that fastjson maps onto UcardConfig's
        // fields.
        UcardConfig ucardConfig = JSON.parseObject(sysConfigTable.getValue(), UcardConfig.class);
        return ucardConfig;
    }

    public void handleGlobalTransferNotify(
            @RequestBody UcardBaseRequest request,
            UcardConfig ucardConfig
    ) throws ServiceException {
        try {
            // request.getData() arrives untyped, so it is serialized back to JSON and parsed as
            // GlobalTransferNotifyDto; each handler below repeats this pattern with its own DTO.
            GlobalTransferNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), GlobalTransferNotifyDto.class);
            ucardService.handleGlobalTransferNotify(notify, ucardConfig);
        } catch (Exception e) {
            log.error("全球速汇-支付结果回调失败", e);
            // The original exception, whether from parsing or from the service, survives only in
            // the log; the caller sees just the "system_error" code.
            throw ServiceException.exception("system_error");
        }
    }

    public void handleGlobalTransferSubmitNotify(
            UcardBaseRequest request,
            UcardConfig ucardConfig
    ) throws ServiceException {
        try {
            GlobalTransferSubmitNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), GlobalTransferSubmitNotifyDto.class);
            ucardService.handleGlobalTransferSubmitNotify(notify, ucardConfig);
        } catch (Exception e) {
            log.error("全球速汇-调单回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

    public void handleKycNotify(
            UcardBaseRequest request,
            UcardConfig ucardConfig
    ) throws ServiceException {
        try {
            KycNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), KycNotifyDto.class);
            ucardService.handleKycNotify(notify, ucardConfig);
        } catch (Exception e) {
            log.error("用户KYC回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

    public void handleCardRecharge(
            UcardBaseRequest request,
            UcardConfig ucardConfig
    ) throws ServiceException {
        try {
            CardRechargeNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), CardRechargeNotifyDto.class);
            ucardService.handleCardRecharge(notify, ucardConfig);
        } catch (Exception e) {
            log.error("卡片充值结果回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Types 5 to 8 pass only the parsed DTO to the service, with no configuration.
     */
    public void handleCardActivate(
            UcardBaseRequest request
    ) throws ServiceException {
        try {

            CardActivateNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), CardActivateNotifyDto.class);
            ucardService.handleCardActivate(notify);
        } catch (Exception e) {
            log.error("卡片激活结果回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

    public void handleCardFreeze(
            UcardBaseRequest request
    ) throws ServiceException {
        try {

            CardFreezeNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), CardFreezeNotifyDto.class);
            ucardService.handleCardFreeze(notify);
        } catch (Exception e) {
            log.error("卡片冻结、解冻、重发PIN处理结果回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

    public void handleVerify3DS(
            UcardBaseRequest request
    ) throws ServiceException {
        try {

            CardVerify3DSNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), CardVerify3DSNotifyDto.class);
            ucardService.handleVerify3DS(notify);
        } catch (Exception e) {
            log.error("3DS校验处理结果回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Handles type 8. The data is parsed as CardTransacOrderNotifyDto, so a billing-statement
     * event carries the same shape as a card transaction order notification.
     */
    public void handCardBillStatement(
            UcardBaseRequest request
    ) throws ServiceException {
        try {
            CardTransacOrderNotifyDto notify = JSON.parseObject(JSON.toJSONString(request.getData()), CardTransacOrderNotifyDto.class);
            ucardService.handCardBillStatement(notify);
        } catch (Exception e) {
            log.error("消费账单事件处理结果回调失败", e);
            throw ServiceException.exception("system_error");
        }
    }

}
