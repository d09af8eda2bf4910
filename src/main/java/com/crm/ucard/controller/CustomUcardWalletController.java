/*
 * Exposes the customer crypto wallet endpoints under /ucard/wallet/custom. These generate a
 * deposit address, page deposit and withdrawal records, apply for and cancel withdrawals, and send
 * an email verification code. Wallet calls go to VaultodyService and the code email goes to
 * UcardEmailService. The controller adds no checks or state of its own, so validation and any
 * required sequence between these calls are left to the services.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletDepositDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletWithdrawDto;
import com.crm.rely.backend.core.entity.ucard.CardSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletDepositPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyGenerateDepositAddressEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.VaultodyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 全球wallet
 */

@RestController
@RequestMapping("/ucard/wallet/custom")
public class CustomUcardWalletController {

    private static final Logger log = LoggerFactory.getLogger(CustomUcardWalletController.class);

    @Autowired
    private VaultodyService vaultodyService;

    @Autowired
    private UcardEmailService emailService;

    /**
     * 功能描述: 生成充币地址
     *
     * @param entity
     * @return com.crm.rely.backend.core.dto.base.BaseResultDto
     * @throws Exception
     */
    @PostMapping("/generate/deposit/address")
    @FeignClientAnnotation
    public BaseResultDto generateDepositAddress(@RequestBody VaultodyGenerateDepositAddressEntity entity) throws Exception {
        // The generated address is returned as the response data under the "success" message.
        String address = vaultodyService.generateDepositAddress(entity);
        return BaseResultDto.success("success", address);
    }


    /***
     * 功能描述:     查询充币记录
     */
    @PostMapping("/deposit/page")
    @FeignClientAnnotation
    ResultWithPagerDto<UcardWalletDepositDto> getWalletDepositPage(@RequestBody CardWalletDepositPageEntity entity) throws ServiceException {
        // The service's pager DTO is returned directly rather than wrapped in a BaseResultDto.
        return vaultodyService.getWalletDepositPage(entity);
    }


    /***
     * 功能描述:     查询提币记录
     */
    @PostMapping("/withdraw/page")
    @FeignClientAnnotation
    ResultWithPagerDto<UcardWalletWithdrawDto> getWalletWithdrawPage(@RequestBody CardWalletWithdrawPageEntity entity) throws ServiceException {
        // As with deposits, withdrawal records come back as the service's own pager DTO.
        return vaultodyService.getWalletWithdrawPage(entity);
    }


    /**
     * 申请提币
     */
    @PostMapping("/withdraw/apply")
    @FeignClientAnnotation
    BaseResultDto walletWithdrawApply(@RequestBody CardWalletWithdrawApplyEntity entity) throws Exception {
        // The withdrawal application is forwarded unchanged and the service's result, including
        // any error, is returned as is.
        return vaultodyService.walletWithdrawApply(entity);
    }

    /**
     * 取消提币
     */
    @PostMapping("/withdraw/cancel")
    @FeignClientAnnotation
    BaseResultDto walletWithdrawCancel(@RequestBody CardWalletWithdrawCancelEntity entity) throws Exception {
        // Cancellation is handled in the same way, with the service deciding whether the
        // withdrawal can still be cancelled.
        return vaultodyService.walletWithdrawCancel(entity);
    }


    /**
     * 功能描述: Ucard -- 发送邮箱验证码
     *
     * @param entity            CardSendEmailCodeEntity
     */
    @PostMapping("/send/email/code")
    @FeignClientAnnotation
    public BaseResultDto sendEmailCode(@RequestBody CardSendEmailCodeEntity entity) throws Exception {
        // "send_success" is returned only after sendEmailCode completes; if it throws, the
        // exception propagates and no success response is sent.
        emailService.sendEmailCode(entity);
        return BaseResultDto.success("send_success");
    }

}
