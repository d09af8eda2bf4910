/*
 * Handles Wasabi card callbacks at POST /wasabi/callback. Each request body is first checked with
 * RSA against the public key held in the WASABI_CARD config row. The x-wsb-category header then
 * picks the DTO the JSON body is parsed into and the UcardNotifyService handler that receives it.
 * The reply is a WasabiNotifyResultDto: success after a handler returns, and error on a failed
 * signature, an unknown category or any exception.
 */
package com.crm.ucard.controller;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFeePatchNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiNotifyResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiPhysicalCardNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.service.SysUcardConfigService;
import com.crm.ucard.service.UcardNotifyService;
import com.crm.ucard.util.RsaUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @program: crm
 * @description: Wasabi回调通知处理点
 */
@RestController
@RequestMapping("/wasabi")
public class WasabiCardNotifyController {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardNotifyController.class);

    @Autowired
    private SysUcardConfigService sysUcardConfigService;

    @Autowired
    private UcardNotifyService ucardNotifyService;

    @PostMapping("/callback")
    public WasabiNotifyResultDto notify(@RequestHeader("x-wsb-category") String category,
                                        @RequestHeader("x-wsb-signature") String signature,
                                        @RequestHeader("x-wsb-request-id") String requestId,
                                        @RequestBody String request) throws Exception {
        try {
            // The body is already a String, so toJSONString logs it as a quoted, escaped JSON
            // string literal rather than as a raw object.
            log.info("wasabi回调通知开始：" + category + ":" + JSON.toJSONString(request));

            // The config is fetched through SysUcardConfigService on every callback. A missing row
            // throws, and the catch below turns that into an error result.
            WasabiConfig config = getWasabiConfig();

            // 验证签名
            if (!RsaUtils.verify(request, config.getWsbPublicKey(), signature)) {
                // Verification runs on the exact body text before any parsing, and a mismatch
                // returns error without reaching any handler.
                return WasabiNotifyResultDto.error();
            }

            // Example: category card_fee_patch parses the body into WasabiFeePatchNotifyDto, calls
            // cardFeePatchNotify, then leaves the switch for the success reply. If the handler
            // throws, control goes to the catch instead.
            switch (category) {
                case "card_transaction": {
                    WasabiTransactionDto transactionNotifyDto = JSON.parseObject(request, WasabiTransactionDto.class);
                    ucardNotifyService.cardTransactionNotify(transactionNotifyDto);
                    break;
                }
                case "card_auth_transaction": {
                    WasabiAuthTransactionDto authTransactionNotifyDto = JSON.parseObject(request, WasabiAuthTransactionDto.class);
                    ucardNotifyService.cardAuthTransactionNotify(authTransactionNotifyDto);
                    break;
                }
                case "card_fee_patch": {
                    WasabiFeePatchNotifyDto feePatchNotifyDto = JSON.parseObject(request, WasabiFeePatchNotifyDto.class);
                    ucardNotifyService.cardFeePatchNotify(feePatchNotifyDto);
                    break;
                }
                case "card_3ds": {
                    WasabiThird3dsTransactionDto card3dsNotifyDto = JSON.parseObject(request, WasabiThird3dsTransactionDto.class);
                    ucardNotifyService.card3dsNotify(card3dsNotifyDto);
                    break;
                }
                case "card_holder": {
                    WasabiHolderQueryDto holderNotifyDto = JSON.parseObject(request, WasabiHolderQueryDto.class);
                    ucardNotifyService.cardHolderNotify(holderNotifyDto);
                    break;
                }
                case "physical_card": {
                    WasabiPhysicalCardNotifyDto physicalCardNotifyDto = JSON.parseObject(request, WasabiPhysicalCardNotifyDto.class);
                    ucardNotifyService.physicalCardNotify(physicalCardNotifyDto);
                    break;
                }
                // A work callback gets a success reply, but its body is neither parsed nor
                // processed.
                case "work":
                    break;

                // 汇款交易通知
                case "gt_transaction": {
                    WasabiTransactionTransferDto transferDto = JSON.parseObject(request, WasabiTransactionTransferDto.class);
                    ucardNotifyService.expressRemittanceTransactionNotify(transferDto);
                    break;
                }
                default:
                    // Any category not listed above gets an error reply, and its body is never
                    // parsed.
                    return WasabiNotifyResultDto.error();
            }

            log.info("wasabi回调通知结束");
            return WasabiNotifyResultDto.success();
        } catch (Exception e) {
            log.error("wasabi回调通知处理失败", e);
            // Parse failures, handler errors and config lookup failures all end here: the
            // exception is logged and Wasabi receives an error result.
            return WasabiNotifyResultDto.error();
        }
    }

    /**
     * Loads the WASABI_CARD config row and parses its value as JSON into WasabiConfig. A missing
     * row raises ServiceException with code system_error instead of returning null.
     */
    public WasabiConfig getWasabiConfig() throws Exception {

        SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("WASABI_CARD");
        if (sysUcardConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        WasabiConfig wasabiConfig = JSON.parseObject(sysUcardConfigTable.getValue(), WasabiConfig.class);
        return wasabiConfig;
    }



}
