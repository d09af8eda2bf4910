/*
 * Exposes manager operations on card wallets, covering withdrawals, user deposit addresses and
 * deposit transactions. Queries and state changes go to the wallet service field. The two list
 * exports go to the export service and reuse the same page entities as the matching page queries.
 * Each handler forwards its JSON body with no validation here and returns the service result as
 * is.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletDepositDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.vaultody.VaultodyDepositAddressDto;
import com.crm.rely.backend.core.entity.ucard.CardWalletDepositPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyDepositAddressPageEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyResetDepositAddressEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardExportService;
import com.crm.ucard.service.VaultodyService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * ucard manager wallet controller
 *
 */

@RestController
@RequestMapping("/ucard/wallet/manager")
public class ManagerUcardWalletController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardWalletController.class);

    /**
     * Handles every endpoint in this controller except the two exports.
     */
    @Autowired
    private VaultodyService vaultodyService;

    /**
     * Used only by the deposit and withdrawal export endpoints.
     */
    @Autowired
    private UcardExportService ucardExportService;

    /**
     * 获取提现列表
     *
     * @return 提现列表
     * @throws ServiceException
     */
    @PostMapping("/withdraw/page")
    @FeignClientAnnotation
    ResultWithPagerDto<UcardWalletWithdrawDto> getWalletWithdrawPage(@RequestBody CardWalletWithdrawPageEntity entity) throws ServiceException {
        // Returns one page of withdrawal records with pager data, filtered by the body.
        return vaultodyService.getWalletWithdrawPage(entity);
    }

    /**
     * 提现申请
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/withdraw/apply")
    @FeignClientAnnotation
    BaseResultDto walletWithdrawApply(@RequestBody CardWalletWithdrawApplyEntity entity) throws Exception {
        // The three handlers that change withdrawals declare throws Exception rather than
        // ServiceException. Any checked exception from the service therefore passes through to
        // Spring's error handling.
        return vaultodyService.walletWithdrawApply(entity);
    }

    /**
     * 取消申请
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/withdraw/cancel")
    @FeignClientAnnotation
    BaseResultDto walletWithdrawCancel(@RequestBody CardWalletWithdrawCancelEntity entity) throws Exception {
        // This controller does no status check on the withdrawal; the cancel body goes straight to
        // the service.
        return vaultodyService.walletWithdrawCancel(entity);
    }

    /**
     * 提现审核
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/withdraw/approve")
    @FeignClientAnnotation
    BaseResultDto walletWithdrawApprove(@RequestBody CardWalletWithdrawApproveEntity entity) throws Exception {
        // Approval is likewise passed through with no checks at this layer. The response is
        // whatever BaseResultDto the service returns.
        return vaultodyService.walletWithdrawApprove(entity);
    }

    /**
     * 用户地址列表
     *
     * @param entity
     * @return
     * @throws ServiceException
     */
    @PostMapping("/address/page")
    @FeignClientAnnotation
    ResultWithPagerDto<VaultodyDepositAddressDto> getDepositAddressPage(@RequestBody VaultodyDepositAddressPageEntity entity) throws ServiceException {
        // Returns one page of user deposit addresses with pager data.
        return vaultodyService.getDepositAddressPage(entity);
    }

    /**
     * 重置某个用户充值地址
     *
     * @param entity
     * @return
     * @throws ServiceException
     */
    @PostMapping("/address/reset")
    @FeignClientAnnotation
    BaseResultDto resetDepositAddress(@RequestBody VaultodyResetDepositAddressEntity entity) throws ServiceException {
        // Resets the deposit address identified by the body in a single service call and returns
        // that call's result.
        return vaultodyService.resetDepositAddress(entity);
    }

    /**
     * 获取充值交易列表
     *
     * @param entity 请求参数
     * @return 结果
     * @throws ServiceException
     */
    @PostMapping("/deposit/page")
    @FeignClientAnnotation
    ResultWithPagerDto<UcardWalletDepositDto> getWalletDepositTransactionPage(@RequestBody CardWalletDepositPageEntity entity) throws ServiceException {
        // Delegates to getWalletDepositPage and returns one page of deposit records.
        return vaultodyService.getWalletDepositPage(entity);
    }

    /**
     * 导出充值列表
     *
     * @param entity 导出参数
     * @return 结果
     * @throws ServiceException
     */
    @PostMapping("/deposit/list/export")
    @FeignClientAnnotation
    BaseResultDto<List<UcardWalletDepositDto>> walletDepositListExport(@RequestBody CardWalletDepositPageEntity entity) throws ServiceException {
        // Takes the same CardWalletDepositPageEntity as the deposit page query, but returns the
        // matching rows as a plain list without pager data.
        return ucardExportService.walletDepositListExport(entity);
    }

    /**
     * 导出提现列表
     *
     * @param entity 导出参数
     * @return 结果
     * @throws ServiceException
     */
    @PostMapping("/withdraw/list/export")
    @FeignClientAnnotation
    BaseResultDto<List<UcardWalletWithdrawDto>> walletWithdrawListExport(@RequestBody CardWalletWithdrawPageEntity entity) throws ServiceException {
        // Mirrors the deposit export for withdrawals, reusing CardWalletWithdrawPageEntity from
        // the withdrawal page query.
        return ucardExportService.walletWithdrawListExport(entity);
    }

}
