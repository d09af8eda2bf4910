package com.crm.ucard.service.impl;

import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableBankCitiesEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableFieldParamsEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.CardAvailableBankCitiesMapper;
import com.crm.ucard.dao.mapper.CardAvailableCurrenciesMapper;
import com.crm.ucard.dao.mapper.CardCountryMapper;
import com.crm.ucard.dao.mapper.CardCurrenciesFieldAvailableMapper;
import com.crm.ucard.dao.mapper.CardCurrenciesFieldMapper;
import com.crm.ucard.dao.mapper.CardFileMapper;
import com.crm.ucard.dao.mapper.CardGlobalOrderMapper;
import com.crm.ucard.dao.mapper.CardGlobalStatesMapper;
import com.crm.ucard.dao.mapper.CardIdTypeConfigMapper;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.mapper.CardMerchantUserMapper;
import com.crm.ucard.dao.mapper.CardOccupationsMapper;
import com.crm.ucard.dao.mapper.CardOperateMapper;
import com.crm.ucard.dao.mapper.CardPermissionMapper;
import com.crm.ucard.dao.mapper.CardRechargeOrderMapper;
import com.crm.ucard.dao.mapper.CardTransacOrderMapper;
import com.crm.ucard.dao.mapper.CardTypeMapper;
import com.crm.ucard.dao.mapper.CardWalletRecordMapper;
import com.crm.ucard.dao.mapper.UcardCardMapper;
import com.crm.ucard.dao.mapper.UcardCardNumberMapper;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardAuthorizationFeeRepository;
import com.crm.ucard.dao.repository.CardFileRepository;
import com.crm.ucard.dao.repository.CardGlobalAvailableBankCitiesRepository;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesFieldAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesFieldRepository;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesRepository;
import com.crm.ucard.dao.repository.CardGlobalExchangeRateRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardGlobalPayerPayeeRepository;
import com.crm.ucard.dao.repository.CardGlobalStatesRepository;
import com.crm.ucard.dao.repository.CardGlobalSubmitRepository;
import com.crm.ucard.dao.repository.CardIdTypeConfigRepository;
import com.crm.ucard.dao.repository.CardKycAttachmentRepository;
import com.crm.ucard.dao.repository.CardKycStatusRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardPasswordResetRepository;
import com.crm.ucard.dao.repository.CardPermissionRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.CardTypeConfigRepository;
import com.crm.ucard.dao.repository.CardTypeCurrencyRepository;
import com.crm.ucard.dao.repository.CardTypeRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.CustomKycApproveRepository;
import com.crm.ucard.dao.repository.CustomKycImageRepository;
import com.crm.ucard.dao.repository.CustomLoginRepository;
import com.crm.ucard.dao.repository.SysReasonsRefusalRepository;
import com.crm.ucard.dao.repository.UcardCardNumberRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardOccupationsRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.service.AccountInfoFeignService;
import com.crm.ucard.service.CustomFileRepository;
import com.crm.ucard.service.KycFeignService;
import com.crm.ucard.service.PushMessageFeignService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.SysKycConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.RateLimiterUtil;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Wasabi card service implementation: shared constants, injected dependencies,
 * and the helpers that build the Wasabi client configuration.
 */
@Service
public class WasabiCardServiceImpl implements WasabiCardService{

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    //部门key
    public static final String MERCHANT_API_KEY = "YOUR_MERCHANT_API_KEY";
    //商家私钥
    public static final String MERCHANT_PRIVATE_KEY = "YOUR_MERCHANT_PRIVATE_KEY";
    //商家公钥
    public static final String MERCHANT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIsnp775RQSgoFahLdNQ9wPvGhGBObQpuDvqVT9hZXIuRJ6f61ol6U3hH+58ClW1A8HNA1/X51fNYVmrOqeJgBr5uUFEwaGbBdcKl6f83OGXdLIowlBMCRFgSfW06At9Cga2lBgTmrIHzl5hFpNwWf4xiu6tCR4WD4LmR/Zmb9pQIDAQAB";
    //WASbi公钥
    public static final String WSB_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyyPUFA1Zu2GFS2DdPL6xP5bGmPG9dFMSXpDy3GykW/lL4VR24UsjKs5h6g8OfSOuOze3yC4jWE/IBW5/L9xM9kGvFQK/S1zr44hMnDn+7S5MSi+jnZDRIrCRQJTqkwfpy39h2cQ4xlHKfbEjkkeo5ZQ0VFgRHYPr7b10l+3j8gwIDAQAB";
    //服务地址
    public static String ENDPOINT = "https://sandbox-api-merchant.wasabicard.com";
    //领取商家标识
    public static String MERCHANT_TAG = "YOUR_MERCHANT_TAG";
    /**
     * These are field-injected, so Spring sets them only after the constructor has run. None of
     * them may be used from a constructor or from a static method such as main or getConfig.
     */
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private RateLimiterUtil rateLimiterUtil;
    @Autowired
    private CardApplyRepository cardApplyRepository;
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardActivateRepository cardActivateRepository;
    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;
    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;
    @Autowired
    private CardKycAttachmentRepository kycAttachmentRepository;
    @Autowired
    private CardKycStatusRepository kycStatusRepository;
    @Autowired
    private CardOperateRepository cardOperateRepository;
    @Autowired
    private CardGlobalPayerPayeeRepository globalPayerPayeeRepository;
    @Autowired
    private CardGlobalSubmitRepository globalSubmitRepository;
    @Autowired
    private CardTypeRepository cardTypeRepository;
    @Autowired
    private CardTypeCurrencyRepository cardTypeCurrencyRepository;
    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;
    @Autowired
    private CardFileRepository cardFileRepository;
    @Autowired
    private CustomLoginRepository customLoginRepository;
    @Autowired
    private CardCountryMapper cardCountryMapper;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CardOccupationsMapper cardOccupationsMapper;
    @Autowired
    private UcardOccupationsRepository occupationsRepository;
    @Autowired
    private UcardWalletRepository ucardWalletRepository;
    @Autowired
    private AccountInfoFeignService accountInfoFeignService;
    @Autowired
    private CustomKycApproveRepository customKycApproveRepository;
    @Autowired
    private LocaleMessage localeMessage;
    @Autowired
    private KycFeignService kycFeignService;
    @Autowired
    private SysKycConfigService sysKycConfigService;
    @Autowired
    private CardApplyMapper cardApplyMapper;
    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;
    @Autowired
    private CardWalletRecordMapper walletRecordMapper;
    @Autowired
    private CardPermissionRepository permissionRepository;
    @Autowired
    private CardPermissionMapper permissionMapper;
    @Autowired
    private CardOperateMapper operateMapper;
    @Autowired
    private EmailService emailService;
    @Autowired
    private CardKycStatusMapper kycStatusMapper;
    @Autowired
    private CustomKycImageRepository customKycImageRepository;
    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;
    @Autowired
    private CardPasswordResetRepository passwordResetRepository;
    @Autowired
    private PushMessageFeignService pushMessageFeignService;
    @Autowired
    private CustomFileRepository customFileRepository;
    @Autowired
    private CardMerchantUserMapper cardMerchantUserMapper;
    @Autowired
    private CardAuthorizationFeeRepository authorizationFeeRepository;
    @Autowired
    private CardTypeConfigRepository cardTypeConfigRepository;
    @Autowired
    private CardTypeMapper cardTypeMapper;
    @Autowired
    private CardIdTypeConfigMapper cardIdTypeConfigMapper;
    @Autowired
    private CardIdTypeConfigRepository cardIdTypeConfigRepository;
    @Autowired
    private CardGlobalAvailableBankCitiesRepository bankCitiesRepository;
    @Autowired
    private CardGlobalCurrenciesFieldAvailableRepository currenciesFieldAvailableRepository;
    @Autowired
    private CardGlobalCurrenciesFieldRepository currenciesFieldRepository;
    @Autowired
    private CardGlobalCurrenciesRepository currenciesRepository;
    @Autowired
    private CardGlobalExchangeRateRepository exchangeRateRepository;
    @Autowired
    private CardGlobalOrderDataAvailableRepository orderDataAvailableRepository;
    @Autowired
    private CardGlobalOrderDataRepository cardGlobalOrderDataRepository;
    @Autowired
    private CardGlobalOrderRepository cardGlobalOrderRepository;
    @Autowired
    private CardGlobalStatesRepository cardGlobalStatesRepository;
    @Autowired
    private CardGlobalStatesMapper cardGlobalStatesMapper;
    @Autowired
    private CardAvailableCurrenciesMapper currenciesMapper;
    @Autowired
    private UcardCardMapper cardMapper;
    @Autowired
    private CardAvailableBankCitiesMapper bankCitiesMapper;
    @Autowired
    private CardCurrenciesFieldAvailableMapper fieldAvailableMapper;
    @Autowired
    private Environment environment;
    @Autowired
    private CardRechargeOrderMapper rechargeOrderMapper;
    @Autowired
    private CardTransacOrderMapper cardTransacOrderMapper;
    @Autowired
    private CardCurrenciesFieldMapper currenciesFieldMapper;
    @Autowired
    private UcardCardNumberRepository cardNumberRepository;
    @Autowired
    private UcardCardNumberMapper cardNumberMapper;
    @Autowired
    private CardGlobalOrderMapper globalOrderMapper;
    @Autowired
    private CardFileMapper cardFileMapper;
    /**
     * This field has the same type as cardMerchantUserMapper. Injection is by type, so with a
     * single bean of that type both fields refer to the same mapper.
     */
    @Autowired
    private CardMerchantUserMapper merchantUserMapper;
    /**
     * When web.upload-path is not set, this falls back to ./upload. That path resolves against the
     * process working directory, so the actual folder depends on where the service is started.
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    public static void main(String[] args) throws Exception {

        // This is the request shape for the field-parameter query. Currency, transfer type and
        // payout method are all set as strings.
        WasabiAvailableFieldParamsEntity fieldParamsEntity = new WasabiAvailableFieldParamsEntity();
        fieldParamsEntity.setPayoutCurrency("CNY");
        fieldParamsEntity.setTransferType("3");
        fieldParamsEntity.setPayoutMethod("1");



        // This is the request shape for the bank-cities query. parentCodeId is given a full region
        // name here, not a short code.
        WasabiAvailableBankCitiesEntity bankCitiesEntity = new WasabiAvailableBankCitiesEntity();
        bankCitiesEntity.setPayoutCurrency("AUD");
        bankCitiesEntity.setParentCodeId("Australian Capital Territory");



    }
    /**
     *判断字符串是否是一个合法的正则表达式
     * @param regexp
     * @return true:是一个合法的表达式
     */
    private static boolean isValidRegexpFormat(String regexp){
        // Compiles only to test the syntax and discards the Pattern, so a caller that needs the
        // pattern has to compile it again. Only PatternSyntaxException is caught. A null argument
        // makes Pattern.compile throw NullPointerException, which propagates out of this method
        // instead of returning false.
        try{
            Pattern.compile(regexp);
            return true;
        }catch(PatternSyntaxException e){
            // Any syntax error ends up here, whatever its position or cause, so the caller cannot
            // tell which part of the expression failed.
            return false;
        }

    }
    /**
     * Builds a new WasabiConfig on every call, so a caller that changes the returned object does
     * not affect later calls. ENDPOINT and MERCHANT_TAG are non-final statics read at call time,
     * so any reassignment made before this call is what the config carries. The URLs set below are
     * bare paths; the base address goes separately into apiUrl.
     */
    public static WasabiConfig getConfig() throws ServiceException {
        WasabiConfig config = new WasabiConfig();
        //设置地址
        config.setApiUrl(ENDPOINT);
        //设置部门密钥
        config.setApiKey(MERCHANT_API_KEY);
        //商家秘钥
        config.setPrivateKey(MERCHANT_PRIVATE_KEY);
        //商家公钥
        config.setPublicKey(MERCHANT_PUBLIC_KEY);
        //wasabi 公钥
        config.setWsbPublicKey(WSB_PUBLIC_KEY);
        // The tag is passed as it stands, with no check for null or empty here.
        config.setMerchantTag(MERCHANT_TAG);
        //工单-获取省/州
        config.setRegionUrl("/merchant/core/mcb/common/region");
        //工单-获取城市
        config.setCityUrl("/merchant/core/mcb/common/city");
        //工单-获取城市V2
        config.setCityV2Url("/merchant/core/mcb/common/v2/city");
        //工单-获取手机区号
        config.setMobileAreaUrl("/merchant/core/mcb/common/mobileAreaCode");
        //工单-上传文件
        config.setFileUploadUrl("/merchant/core/mcb/common/file/upload");
        //工单-提交工单
        config.setWorkSubmitUrl("/merchant/core/mcb/work/submit");
        //工单-获取工单列表
        config.setWorkListUrl("/merchant/core/mcb/work/list");
        //账户-获取账户折算信息
        config.setAccountInfoUrl("/merchant/core/mcb/account/info");
        //账户-USDT充值
        config.setWalletDepositUrl("/merchant/core/mcb/account/walletDeposit");
        //账户-USDT充值订单查询支持
        config.setWalletDepositTransactionUrl("/merchant/core/mcb/account/walletDepositTransaction");
        //卡列表-获取卡种类列表
        config.setCardTypesUrl("/merchant/core/mcb/card/v2/cardTypes");
        //卡列表-开卡
        config.setOpenCardUrl("/merchant/core/mcb/card/openCard");
        //卡列表-实体卡激活
        config.setActiveCardUrl("/merchant/core/mcb/card/physicalCard/activeCard");
        //卡列表-获取卡基础信息
        config.setCardInfoUrl("/merchant/core/mcb/card/info");
        //卡列表-获取卡币种余额
        config.setCardBalanceInfoUrl("/merchant/core/mcb/card/balanceInfo");
        //卡列表-冻结卡V2
        config.setCardFreezeV2Url("/merchant/core/mcb/card/v2/freeze");
        //卡列表-解冻卡V2
        config.setCardUnfreezeV2Url("/merchant/core/mcb/card/v2/unfreeze");
        //卡列表-卡充值
        config.setCardDepositUrl("/merchant/core/mcb/card/deposit");
        //卡列表-更新实体卡Pin码
        config.setUpdatePinUrl("/merchant/core/mcb/card/physicalCard/updatePin");
        //卡列表-获取卡交易明细列表
        config.setCardTransactionUrl("/merchant/core/mcb/card/transaction");
        //卡列表-获取卡授权交易明细列表
        config.setCardAuthTransactionUrl("/merchant/core/mcb/card/authTransaction");
        //卡列表-获取第三方3ds密码接口
        config.setThird3dsTransactionUrl("/merchant/core/mcb/card/third3dsTransaction");
        //持卡人列表-建档-职业
        config.setHolderOccupationsUrl("/merchant/core/mcb/card/holder/occupations");
        //持卡人列表-建档-持卡人
        config.setHolderCreateV2Url("/merchant/core/mcb/card/holder/v2/create");
        //持卡人列表-建档-更新持卡人
        config.setHolderUpdateV2Url("/merchant/core/mcb/card/holder/v2/update");
        //持卡人列表-建档-查询持卡人
        config.setHolderQueryUrl("/merchant/core/mcb/card/holder/query");
        //持卡人列表-核查-获取敏感信息
        config.setCardSensitiveUrl("/merchant/core/mcb/card/sensitive");
        //持卡人列表-核查-提现
        config.setCardWithdrawUrl("/merchant/core/mcb/card/withdraw");
        //跨境汇款-支持币种
        config.setAvailableCurrenciesUrl("/merchant/core/mcb/gt/template/availableCurrencies");
        //跨境汇款-模板字段要求
        config.setAvailableFieldParamsUrl("/merchant/core/mcb/gt/template/availableFieldParams");
        //跨境汇款-地区（RequestMethod.GET）
        config.setStatesUrl("/merchant/core/mcb/gt/template/states");
        //跨境汇款-银行列表
        config.setAvailableBankCitiesUrl("/merchant/core/mcb/gt/template/availableBankCities");
        //跨境汇款-汇率
        config.setExchangeRateUrl("/merchant/core/mcb/gt/transaction/exchangeRate");
        //跨境汇款-创建汇款
        config.setTransactionTransferUrl("/merchant/core/mcb/gt/transaction/transfer");
        //跨境汇款-汇款记录
        config.setTransactionListUrl("/merchant/core/mcb/gt/transaction/list");
        //跨境汇款-汇款详情
        config.setTransactionDetailUrl("/merchant/core/mcb/gt/transaction/detail");
        //跨境汇款-提交RFI
        config.setSubmitRfiUrl("/merchant/core/mcb/gt/transaction/submitRfi");

        // Every value set above is either a literal or the current value of a static field. Two
        // calls with no static change in between therefore give configs with equal contents.
        return config;

    }


}
