/*
 * Receives Vaultody callbacks at POST /vaultody/callback, takes the raw body and the x-signature
 * header, and passes both to VaultodyService.notify. It answers with a success or error result.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.ucard.service.VaultodyService;
import com.google.common.base.Strings;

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
 * @description: Vaultody回调通知处理点
 */
@RestController
@RequestMapping("/vaultody")
public class VaultodyNotifyController {

    private static final Logger log = LoggerFactory.getLogger(VaultodyNotifyController.class);

    @Autowired
    private VaultodyService vaultodyService;

    /**
     * 回调通知处理
     */
    @PostMapping("/callback")
    public BaseResultDto notify(@RequestBody String content, @RequestHeader("x-signature") String signature) throws Exception {
        try {
            log.info("Vaultody回调通知开始：{},signature:{}", content, signature);
            // Both values must be non-empty; a null or empty body or signature is logged and
            // rejected before the service is called.
            if (Strings.isNullOrEmpty(content) || Strings.isNullOrEmpty(signature)) {
                log.error("Vaultody回调通知处理失败,数据为空，content:{},signature:{}", content, signature);
                return BaseResultDto.error();
            }
            // The body stays an unparsed String here, so the service gets exactly the text that
            // arrived with the signature.
            vaultodyService.notify(content, signature);
            log.info("crypto回调通知结束");
            return BaseResultDto.success();
        } catch (Exception e) {
            log.error("crypto回调通知处理失败", e);
            // Any exception, including one from notify, is logged with its stack trace and
            // reported as an error result, not rethrown.
            return BaseResultDto.error();
        }
    }
}
