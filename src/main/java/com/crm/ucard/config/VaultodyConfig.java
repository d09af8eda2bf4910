package com.crm.ucard.config;

import lombok.Data;

@Data
public class VaultodyConfig {

  /***
   * API key
   */
  private String apiKey;

  /***
   * API secret
   */
  private String apiSecret;

  /***
   * Passphrase
   */
  private String passphrase;

  /***
   * Sign method
   */
  private String method;

  /***
   * Vault id
   */
  private String vaultId;

  /***
   *  Full host name of the API
   */
  private String baseUrl;

  private String network;

  /** Vaultody 地址生成接口模板 */
  private String addressPathTemplate;

  /** 绑定地址的生成地址 */
  private String linkAddressPathTemplate;

  /** 回调异步或验证 Signature */
  private String webhooksPassphrase;

  /** 创建交易接口 */
  private String createTokenTransactionPathTemplate;


}
