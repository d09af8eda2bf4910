/*
 * Declares the contract for deposit addresses and wallet withdrawals: generating, linking, listing
 * and resetting deposit addresses, applying for, approving or cancelling a withdrawal, and paged
 * lists of withdrawals and deposits. Apply, approve and cancel each take their own request entity
 * and return a BaseResultDto. createTokenTransactionRequest takes a stored
 * UcardWalletWithdrawTable row instead of a request entity, so it works on a withdrawal record
 * that already exists. Inbound callbacks reach notify as a raw String body together with its
 * signature.
 */
package com.crm.ucard.service;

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
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyGenerateDepositAddressEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyResetDepositAddressEntity;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletWithdrawTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * The three paged queries and the cancel and reset operations declare only ServiceException.
 * Address generation, linking, apply, approve, createTokenTransactionRequest and notify declare
 * the broader Exception, so their callers must handle any checked exception. linkAddress takes an
 * appName alongside the address, and generateDepositAddress returns the result as a plain String
 * with no BaseResultDto wrapper.
 */
public interface VaultodyService {
  /**
   * 生成虚拟币充值地址
   *
   * @param generateDepositAddressParam
   * @throws Exception
   */
  public String generateDepositAddress(VaultodyGenerateDepositAddressEntity generateDepositAddressParam) throws Exception;

  /**
   * Link 用户用于充值的充币地址给我们提供的基础Link地址
   *
   * @param deposit_address
   * @throws Exception
   */
  public void linkAddress(String deposit_address,String appName) throws Exception;

  /**
   * 提币申请
   * @param cardWalletWithdrawApplyEntity
   * @return
   */
  public BaseResultDto walletWithdrawApply(CardWalletWithdrawApplyEntity cardWalletWithdrawApplyEntity) throws Exception;

  /**
   * 提币审核
   * @return
   */
  public BaseResultDto walletWithdrawApprove(CardWalletWithdrawApproveEntity cardWalletWithdrawApproveEntity) throws Exception;

  /**
   * 为提币记录创建代币交易请求
   */
  void createTokenTransactionRequest(UcardWalletWithdrawTable ucardWalletWithdrawTable) throws  Exception;

  /**
   * 提币列表
   * @return
   */
  public ResultWithPagerDto<UcardWalletWithdrawDto> getWalletWithdrawPage(CardWalletWithdrawPageEntity pageParam) throws ServiceException;


  /**
   * 提币取消
   * @return
   */

  public BaseResultDto walletWithdrawCancel(CardWalletWithdrawCancelEntity cardWalletWithdrawCancelEntity) throws ServiceException;


  /**
   * 地址列表
   * @return
   */
  public ResultWithPagerDto<VaultodyDepositAddressDto> getDepositAddressPage(VaultodyDepositAddressPageEntity depositAddressPageParam) throws ServiceException;

  /**
   * addressId重置地址
   * @return
   */
  public BaseResultDto resetDepositAddress(VaultodyResetDepositAddressEntity resetDepositAddressEntity) throws ServiceException;

  /**
   * 处理回调通知
   */
  public void notify(String body,String signature) throws Exception;

  /**
   * 充币列表
   */
  public ResultWithPagerDto<UcardWalletDepositDto> getWalletDepositPage(CardWalletDepositPageEntity pageParam) throws ServiceException;

}
