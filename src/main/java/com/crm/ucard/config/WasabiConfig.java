/*
 * Holds the settings for the remote card service as a plain bean: the base API address,
 * credentials and keys, a merchant tag, and one address per remote operation, such as opening
 * cards, deposits, holders and transactions. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for every field, so callers fill and read values through those accessors.
 * Nothing here sets defaults, so every field stays null until something assigns it.
 */
package com.crm.ucard.config;

import lombok.Data;

//====================你的参数配置
@Data
public class WasabiConfig {

    /**
     * The first six fields are public, so they can also be read or assigned directly, while the
     * private URL fields below are reachable only through the generated getters and setters.
     */
    public String apiUrl;
    public String apiKey;
    /**
     * privateKey and publicKey are stored beside wsbPublicKey as plain strings; the class does no
     * parsing, format checking or validation of any key.
     */
    public String privateKey;
    public String publicKey;
    public String wsbPublicKey;
    public String merchantTag;
    //地区查询
    private String regionUrl;
    //城市查询（包含城市数组，城市包含区域数组那种）
    private String cityUrl;
    //城市查询（返回平级城市数组）v2
    private String cityV2Url;
    //手机区域码查询
    private String mobileAreaUrl;
    //文件上传地址
    private String fileUploadUrl;
    //提交物理卡制卡任务
    private String workSubmitUrl;
    //查询物理卡制卡任务
    private String workListUrl;
    //查看账户列表接口
    private String accountInfoUrl;
    //向指定卡冲值的地址
    private String walletDepositUrl;
    //查询充值订单的地址
    private String walletDepositTransactionUrl;
    //查询支持的卡类型
    private String cardTypesUrl;
    //开卡接口
    private String openCardUrl;
    //激活虚拟卡完整信息
    private String activeCardUrl;
    //查询卡信息（基本信息）
    private String cardInfoUrl;
    //查询卡具体（敏感）信息
    private String cardSensitiveUrl;
    //查看卡余额信息
    private String cardBalanceInfoUrl;
    //冻结卡v2
    private String cardFreezeV2Url;
    //解冻卡信息
    private String cardUnfreezeV2Url;
    //卡充值
    private String cardDepositUrl;
    //修改pin码的地址
    private String updatePinUrl;
    //卡交易记录入口
    private String cardTransactionUrl;
    //卡认证交易
    private String cardAuthTransactionUrl;
    //卡3ds认证
    private String third3dsTransactionUrl;
    //查询职业地址
    private String holderOccupationsUrl;
    //创建持卡人信息地址V2
    private String holderCreateV2Url;
    //更新持卡人信息地址V2
    private String holderUpdateV2Url;
    //查询你在卡那边的持卡人信息
    private String holderQueryUrl;
    //提现
    private String cardWithdrawUrl;
    //销卡
    private String cardCancelUrl;
    //可用币种
    private String availableCurrenciesUrl;
    //第三方参数查询
    private String availableFieldParamsUrl;
    //州查询
    private String statesUrl;
    //城市查询
    private String availableBankCitiesUrl;
    //汇率查询
    private String exchangeRateUrl;
    //钱包转账
    private String transactionTransferUrl;
    //账户流水查询
    private String transactionListUrl;
    //交易详情查询
    private String transactionDetailUrl;
    //提交 RFI 信息地址
    private String submitRfiUrl;
}
