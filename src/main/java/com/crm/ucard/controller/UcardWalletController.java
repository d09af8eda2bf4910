/*
 * Exposes two POST endpoints under /ucard/wallet, deposit and withdraw. Both take the same
 * CardDepositEntity JSON body, log it, and pass it straight to UcardWalletService, returning the
 * service's result unchanged.
 */
package com.crm.ucard.controller;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.ucard.CardDepositEntity;
import com.crm.ucard.service.UcardWalletService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @program: crm
 * @description: ucard 钱包接口
 */
@RestController
@RequestMapping("/ucard/wallet")
public class UcardWalletController {

    private static final Logger log = LoggerFactory.getLogger(UcardWalletController.class);

    @Autowired
    private UcardWalletService cardWalletService;

    /**
     * ucard 钱包充值接口
     */
    @PostMapping("/deposit")
    public BaseResultDto deposit(@RequestBody CardDepositEntity entity) throws Exception {
        // Before the service runs, fastjson serializes the whole request body into the log line,
        // so every field of the entity appears in the log.
        log.info(String.format("ucard wallet deposit: %s", JSON.toJSONString(entity)));
        try {
            return cardWalletService.ucardWalletDeposit(entity);
        } catch (Exception e) {
            // Any exception from the service becomes an error result with the text "system error",
            // so the caller gets a normal response instead of a server failure.
            return BaseResultDto.error("system error");
        }
    }

    /**
     * ucard 钱包提现接口
     */
    @PostMapping("/withdraw")
    public BaseResultDto withdraw(@RequestBody CardDepositEntity entity) throws Exception {
        log.info(String.format("ucard wallet withdraw: %s", JSON.toJSONString(entity)));
        try {
            return cardWalletService.ucardWalletWithdraw(entity);
        } catch (Exception e) {
            return BaseResultDto.error("system error");
        }
    }
}
