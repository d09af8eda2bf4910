package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.ucard.Card3dsTransactionDto;
import com.crm.rely.backend.core.dto.ucard.CardCountryDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeUserDto;
import com.crm.rely.backend.core.dto.ucard.CardWithdrawDto;
import com.crm.rely.backend.core.entity.ucard.Card3dsTransactionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardCountryEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardUserRateConfigEntity;
import com.crm.rely.backend.core.entity.ucard.CardWithdrawPageEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCancelEntity;
import com.crm.ucard.dao.mapper.Card3dsTransactionMapper;
import com.crm.ucard.dao.mapper.CardWithdrawMapper;
import com.crm.ucard.service.UcardApiService;
import com.crm.ucard.service.UcardService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.file.CustomFileDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.dto.ucard.CardAccountInfoDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDataAvailableDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDataDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardInfoQueryDto;
import com.crm.rely.backend.core.dto.ucard.CardKycSingleStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.GlobalQueryExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.ucard.WalletBalanceDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAccountInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardSensitiveDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardTypeHolderMetadataDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardTypesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFeePatchNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldAvailableDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFileUploadDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFreezeAndUnfreezeV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMerchantDataDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMobileAreaCodeDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOpenCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiPhysicalCardNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRegionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiFieldInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiInfosDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiStatesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDetailDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWorkSubmitAndListDto;
import com.crm.rely.backend.core.entity.base.BaseApproveEntity;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceAddEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.ucard.CardAccountDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.CardCreateGlobalOrderEntity;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesPageListEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileListEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardGlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardInfoRefreshEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberVerifyEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionDeleteEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardPhotoUploadManuallyEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvSendEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryCvvVerifyEmailCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeDefaultAmountEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardScanUploadEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardUpdateGlobalFeeEntity;
import com.crm.rely.backend.core.entity.ucard.CardUpdateGlobalOrderEntity;
import com.crm.rely.backend.core.entity.ucard.CardVerifyGoogleCodeEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWebSocketEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.core.entity.wasabi.CardMerchantUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WalletBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableBankCitiesEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableFieldParamsEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCityEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiDepositApproveEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiHolderQueryEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiOpenCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiSaveUserMailingAddressEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionDetailEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiInfosEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdateBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWithdrawEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkSubmitEntity;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;
import com.crm.rely.backend.core.enums.CardRechargeTypeEnum;
import com.crm.rely.backend.core.enums.CardTransacStatusEnum;
import com.crm.rely.backend.core.enums.GlobalOrderDeductionTypeEnum;
import com.crm.rely.backend.core.pojo.table.CustomFileTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardAuthorizationFeeTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardCountryTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardFileTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalAvailableBankCitiesTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardIdTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardPasswordResetTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardPermissionTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardWithdrawTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardNumberTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardOccupationsTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.GoogleAuthenticatorUtil;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.rely.backend.util.MaskUtil;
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
import com.crm.ucard.dao.repository.CardWithdrawRepository;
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
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.AccountInfoFeignService;
import com.crm.ucard.service.CustomFileRepository;
import com.crm.ucard.service.KycFeignService;
import com.crm.ucard.service.PushMessageFeignService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.SysKycConfigService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.RateLimiterUtil;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * Wasabi card service implementation: shared constants, injected dependencies,
 * and the helpers that build the Wasabi client configuration.
 */
@Service
public class WasabiCardServiceImpl implements WasabiCardService, UcardCardService {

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
     * Source of system configuration rows read by code. getWasabiConfig loads the issuer client
     * settings from it, and the application fee, default activation recharge, remittance fee rate
     * and the reviewer mailboxes for the review emails also come from here, so a missing row
     * usually surfaces as a system_error exception.
     */
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private RateLimiterUtil rateLimiterUtil;
    @Autowired
    private CardApplyRepository cardApplyRepository;
    /**
     * Card rows, created as unactivate once the issuer reports an application as opened. They are
     * looked up by the issuer's cardNo or by the physical cardNumber. Their status,
     * freezeType/freezeStatus, cardStatus and blocked fields hold the local mirror of the card's
     * state that every card operation checks first.
     */
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardActivateRepository cardActivateRepository;
    /**
     * Recharge orders. These are both the wallet-funded ones that wait for approval and the
     * automatic activation top-ups of recharge type RECHARGE. Notifications, re-syncs and
     * approvals find them by merchant order number.
     */
    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;
    /**
     * Cardholder profiles for card category 2, keyed by uniqueId and also reached by customId,
     * cId, email and mobile; the uniqueId ties the profile to its KYC records, applications, cards
     * and operation log rows.
     */
    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;
    @Autowired
    private CardKycAttachmentRepository kycAttachmentRepository;
    /**
     * Card KYC review records per profile. Status 1 is the pending state that manualSubmitKyc acts
     * on, and status 2 is what applyCard requires. A profile can collect several records over
     * time, so the lookups fetch the first or latest one.
     */
    @Autowired
    private CardKycStatusRepository kycStatusRepository;
    /**
     * Operation log. Most state-changing methods append a row with an operateType code: 1 from
     * registerMerchantUser, 2 update, 3 verification link, 4 KYC review, 5 apply, 6 apply review,
     * 7 activation code, 8 activate, 9 default recharge, 12 recharge, 13 recharge review, 14
     * freeze, 15 unfreeze, 16 PIN, 17 photo flag, 18 card withdraw, 19 and 20 remittance create
     * and edit. Notification handlers later update a row's status through its merchant order
     * number.
     */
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
    /**
     * Queue sender used for plain messages, such as the finance deduction and refund requests, and
     * for delayed ones, such as the three-minute application progress check, the one-minute card
     * info refresh and the daily logistics check.
     */
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CardOccupationsMapper cardOccupationsMapper;
    @Autowired
    private UcardOccupationsRepository occupationsRepository;
    /**
     * One wallet per customer cId, holding a balance. Wallet recharges, wallet-paid remittances,
     * refunds and admin adjustments move it, and each move also writes a wallet record.
     */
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
    /**
     * Wallet movement records. A recharge's record carries the recharge's merchant order number,
     * so approvals and notifications can find it later. Refund credits and admin adjustments use
     * '-' as their order number instead.
     */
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
    /**
     * Read only for its active profile names, so that the authenticator check in
     * validateGoogleAuthenticatorCode runs in prod alone.
     */
    @Autowired
    private Environment environment;
    @Autowired
    private CardRechargeOrderMapper rechargeOrderMapper;
    @Autowired
    private CardTransacOrderMapper cardTransacOrderMapper;
    @Autowired
    private CardCurrenciesFieldMapper currenciesFieldMapper;
    /**
     * Pool of physical card numbers with a status: 1 is written when a number is imported or an
     * application using it fails, 2 when cardNumberVerify finds it free, and 3 when it is found in
     * use or a card is opened with it.
     */
    @Autowired
    private UcardCardNumberRepository cardNumberRepository;
    @Autowired
    private UcardCardNumberMapper cardNumberMapper;
    @Autowired
    private CardGlobalOrderMapper globalOrderMapper;
    @Autowired
    private CardFileMapper cardFileMapper;
    @Autowired
    private CardMerchantUserMapper merchantUserMapper;
    @Autowired
    private CardWithdrawMapper cardWithdrawMapper;
    @Autowired
    private CardWithdrawRepository cardWithdrawRepository;
    @Autowired
    private Card3dsTransactionMapper card3dsTransactionMapper;
    @Autowired
    private UcardService ucardService;
    @Autowired
    private UcardApiService ucardApiService;
    @Autowired
    private WasabiDocumentApiService wasabiDocumentApiService;
    /**
     * Base directory for uploaded files, ./upload unless configured. Stored paths are kept
     * relative to it: commonUpload strips it from what it returns, and uploadFile adds it back
     * before reading a file.
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    public static void main(String[] args) throws Exception {

        WasabiAvailableFieldParamsEntity fieldParamsEntity = new WasabiAvailableFieldParamsEntity();
        fieldParamsEntity.setPayoutCurrency("CNY");
        fieldParamsEntity.setTransferType("3");
        fieldParamsEntity.setPayoutMethod("1");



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
        try{
            // Compiling is the whole check. A PatternSyntaxException means the rule could never be
            // evaluated in matchData, so addPermission rejects such a rule before it is stored.
            Pattern.compile(regexp);
            return true;
        }catch(PatternSyntaxException e){
            return false;
        }

    }
    /**
     * Builds a client configuration purely from the class constants and fixed endpoint paths,
     * without reading system configuration. The service methods below use getWasabiConfig instead,
     * which takes the same fields from the WASABI_CARD configuration row.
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
        // The merchant tag is the prefix passed to ObjectIdUtil.genSnowFlakeIdStr each time a
        // merchant order number is generated for holders, cards, recharges, freezes and the other
        // remote operations.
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

        return config;

    }


    public static void verifySignature(TwoTuple<String, String> result, String publicKey) throws Exception {
        // The result's first element is the signature and its second the raw response body. Only a
        // body whose success flag is true is verified; a failed response passes through
        // unverified, so callers can still report the issuer's message. The check runs on the raw
        // text before any typed parsing, and a mismatch throws a ServiceException that most
        // callers catch and replace with their own generic failure message.
        ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
        if (resultData.isSuccess()) {
            //如果成功则验签
            boolean verify = RsaUtils.verify(result.getSecond(), publicKey, result.getFirst());
            log.info("验证签名:{}", verify);
            if (!verify) {
                throw new ServiceException("验证签名失败");
            }
        }
    }


    public WasabiConfig getWasabiConfig() throws ServiceException {
        // The JSON value of the WASABI_CARD row is parsed into WasabiConfig on each call, so a
        // change to the endpoint, keys or paths there applies to the next request. A missing row
        // throws system_error before any remote call is attempted.
        String code = "WASABI_CARD";
        SysConfigTable sysConfigTable = sysConfigService.getByCode(code);
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        WasabiConfig wasabiConfig = JSON.parseObject(sysConfigTable.getValue(), WasabiConfig.class);
        return wasabiConfig;
    }


    /**
     * Shows the pattern most remote calls below share: fetch the config, post, verify the
     * signature, then parse with a TypeReference so the generic list type is kept. A business
     * failure (success false) comes back as BaseResultDto.error carrying the issuer's message. Any
     * exception, a signature mismatch included, is logged and rethrown as a ServiceException with
     * a fixed text.
     */
    @Override
    public BaseResultDto<List<WasabiRegionDto>> getRegionList() throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            // This overload posts without a request body; calls whose endpoint takes parameters
            // use the overload that also receives the entity serialised with JSON.toJSONString.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getRegionUrl(), config);
            log.info("result:{}", result);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiRegionDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiRegionDto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiRegionDto> list = resultData.getData();

            return BaseResultDto.success(list);
        } catch (Exception e) {
            log.error("获取国家/地区列表失败", e);
            throw new ServiceException("获取国家/地区列表失败");
        }
    }


    @Override
    public void cardUpdateCountry() throws ServiceException {
        //删除之前的数据
        cardCountryMapper.deleteByCardCategory(2);

        List<CardCountryTable> tables = new ArrayList<>();
        Date now = new Date();
        //国家/地区数据
        List<WasabiRegionDto> wasabiRegionDtos = this.getRegionList().getData();

        //国际电话区号数据
        List<WasabiMobileAreaCodeDto> areaCodeDtos = this.getMobileAreaCode().getData();
        // Keys each entry by its areaCode field with its code field as value, and the region loop
        // below looks entries up with the region's code. Collectors.toMap is given no merge
        // function here, so the remote list must not repeat an areaCode, or the collection throws
        // IllegalStateException.
        Map<String, String> areaCodeMap = areaCodeDtos.stream().collect(Collectors.toMap(WasabiMobileAreaCodeDto::getAreaCode, WasabiMobileAreaCodeDto::getCode));

        //城市数据
        WasabiCityEntity entity = new WasabiCityEntity();
        // A city entity with no fields set is sent as the request body, and every returned city
        // becomes a row in the same table as the regions.
        List<WasabiCityDto> cityDtos = this.getCityList(entity).getData();
        // City rows go in with pcode set to the city's country, no standard code and no area code,
        // which is what tells them apart from the region rows added next. Both kinds carry card
        // category 2 and share one timestamp taken before the loops.
        for (WasabiCityDto cityDto : cityDtos) {
            CardCountryTable table = new CardCountryTable();
            table.setCode(cityDto.getCode());
            table.setStandardCode(null);
            table.setEnName(cityDto.getName());
            table.setPcode(cityDto.getCountry());
            table.setCardCategory(2);
            table.setAddTime(now);
            tables.add(table);
        }

        for (WasabiRegionDto regionDto : wasabiRegionDtos) {
            CardCountryTable table = new CardCountryTable();
            table.setCode(regionDto.getCode());
            table.setStandardCode(regionDto.getStandardCode());
            table.setEnName(regionDto.getName());
            table.setAreaCode(areaCodeMap.get(regionDto.getCode()));
            table.setCardCategory(2);
            table.setAddTime(now);
            tables.add(table);
        }

        // ListSplitUtil.split cuts the combined city and region list into sub-lists, so each
        // batchSave call inserts one bounded batch instead of the whole list at once.
        List<List<CardCountryTable>> lists = ListSplitUtil.split(tables);

        for (List<CardCountryTable> list : lists) {
            cardCountryMapper.batchSave(list);
        }

    }


    /**
     * Same call path as getRegionList, except the entity is serialised to JSON and sent as the
     * request body to the city endpoint.
     */
    @Override
    public BaseResultDto<List<WasabiCityDto>> getCityList(WasabiCityEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCityUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiCityDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCityDto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiCityDto> list = resultData.getData();

            return BaseResultDto.success(list);
        } catch (Exception e) {
            log.error("获取城市列表失败", e);
            throw new ServiceException("获取城市列表失败");
        }
    }


    /**
     * Same as getCityList, but it posts to the V2 city path and parses the list into the V2 city
     * DTO.
     */
    @Override
    public BaseResultDto<List<WasabiCityV2Dto>> getCityV2List(WasabiCityEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCityV2Url(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiCityV2Dto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCityV2Dto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiCityV2Dto> list = resultData.getData();

            return BaseResultDto.success(list);
        } catch (Exception e) {
            log.error("获取城市列表v2失败", e);
            throw new ServiceException("获取城市列表v2失败");
        }
    }


    /**
     * Posts without a body and returns the dialling-code list that cardUpdateCountry joins onto
     * the region rows.
     */
    @Override
    public BaseResultDto<List<WasabiMobileAreaCodeDto>> getMobileAreaCode() throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getMobileAreaUrl(), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiMobileAreaCodeDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiMobileAreaCodeDto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiMobileAreaCodeDto> list = resultData.getData();

            return BaseResultDto.success(list);
        } catch (Exception e) {
            log.error("获取手机区号列表失败", e);
            throw new ServiceException("获取手机区号列表失败");
        }
    }


    /**
     * 上传文件
     *
     * @param path 文件路径
     */

    public String uploadFile(String path) throws Exception {
        // Resolves path against UPLOAD, posts the file as multipart with the form field
        // category=card, and returns the issuer's fileId. Unlike the list calls, it throws on a
        // business failure and lets every exception propagate unwrapped. A failed upload of any
        // identity image therefore stops createHolderAndOpenCard before the holder call.
        WasabiConfig config = getWasabiConfig();

        File file = FileProcessUtil.getFile(UPLOAD + path);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("category", "card");

        TwoTuple<String, String> result = WasabiCommonUtil.postFile(config.getApiUrl() + config.getFileUploadUrl(), file, paramMap, config);

        verifySignature(result, config.getWsbPublicKey());

        ResultData<WasabiFileUploadDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFileUploadDto>>() {
        });
        if (!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFileUploadDto dto = resultData.getData();
        return dto.getFileId();
    }


    @Override
    public void validatedFile(MultipartFile file) throws ServiceException {
        // The size limit works out to 20 × 1000 × 1024 = 20,480,000 bytes. The error message
        // appends the 20 and "MB" to the localised text.
        int size = 20;
        String regex = "jpg|png|pdf";
        if (file.getSize() > size * 1000 * 1024) {
            throw new ServiceException(localeMessage.getMessage("upload_file_size_max") + size + "MB");
        }
        //非法文件不给上传
        String fileName = file.getOriginalFilename().toLowerCase();
        // The extension is the lowercased text after the last dot, and matches needs the whole
        // extension to be jpg, png or pdf. So scan.JPG passes and photo.jpeg fails. A name without
        // a dot is taken whole as its extension, so a file named only "pdf" also passes.
        if (!fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).matches(regex)) {
            throw ServiceException.exception(localeMessage.getMessage("upload_file_regex", "upload_file_regex") + " " + regex);
        }
    }


    /**
     * Standard call path with the entity as body; the returned work order DTO is passed back as it
     * is on success.
     */
    @Override
    public BaseResultDto<WasabiWorkSubmitAndListDto> workSubmit(WasabiWorkSubmitEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWorkSubmitUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<WasabiWorkSubmitAndListDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiWorkSubmitAndListDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiWorkSubmitAndListDto dto = resultData.getData();

            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("提交工单失败", e);
            throw new ServiceException("提交工单失败");
        }
    }


    /**
     * Unlike the typed calls, the success flag is not checked. The data field is parsed as a JSON
     * object and its records array mapped to work order DTOs. A response without data or without
     * records therefore ends in the generic failure exception. updateCardLogisticsStatus walks
     * this list to read logistics statuses.
     */
    @Override
    public BaseResultDto<List<WasabiWorkSubmitAndListDto>> workList(WasabiWorkListEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWorkListUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);

            JSONObject data = JSON.parseObject(resultData.getData().toString());

            JSONArray records = data.getJSONArray("records");

            List<WasabiWorkSubmitAndListDto> dtos = records.toJavaList(WasabiWorkSubmitAndListDto.class);

            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取工单列表失败", e);
            throw new ServiceException("获取工单列表失败");
        }
    }


    /**
     * Posts without a body and returns the merchant's account asset list unchanged.
     */
    @Override
    public BaseResultDto<List<WasabiAccountInfoDto>> queryMerchantAccount() throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAccountInfoUrl(), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiAccountInfoDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiAccountInfoDto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiAccountInfoDto> list = resultData.getData();

            return BaseResultDto.success(list);
        } catch (Exception e) {
            log.error("获取账户资产信息列表失败", e);
            throw new ServiceException("获取账户资产信息列表失败");
        }
    }


    /**
     * Standard call path with the entity as body; the deposit DTO comes back unchanged on success.
     */
    @Override
    public BaseResultDto<WasabiWalletDepositDto> walletDeposit(WasabiWalletDepositEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWalletDepositUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<WasabiWalletDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiWalletDepositDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiWalletDepositDto dto = resultData.getData();

            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("钱包充值失败", e);
            throw new ServiceException("钱包充值失败");
        }
    }


    @Override
    public ResultWithPagerDto<WasabiWalletDepositTransactionDto> getWalletDepositTransactionList(WasabiWalletDepositTransactionEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            // The caller's page object is copied into pageNum/pageSize before posting, e.g.
            // current 2 and row 20 ask the issuer for the second page of 20. PageDto is then built
            // from the remote total, and a null or non-positive total returns an empty page
            // without reading records.
            entity.setPageNum((long) entity.getPage().getCurrent());
            entity.setPageSize((long) entity.getPage().getRow());
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWalletDepositTransactionUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);


            JSONObject data = JSON.parseObject(resultData.getData().toString());

            Integer total = data.getInteger("total");
            PageDto pageDto = PageDto.format(entity, total);
            if (total == null || total <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }

            JSONArray records = data.getJSONArray("records");

            List<WasabiWalletDepositTransactionDto> dtos = records.toJavaList(WasabiWalletDepositTransactionDto.class);

            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取钱包充值记录列表失败", e);
            throw new ServiceException("获取钱包充值记录列表失败");
        }
    }


    /**
     * Replaces every category-2 card type with the issuer's list. The delete runs only after the
     * call succeeded, verified and reported success, so a failed fetch leaves the old rows in
     * place. A thrown exception rolls nothing back here, because the method itself is not
     * transactional.
     */
    @Override
    public void getCardTypeList() throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardTypesUrl(), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiCardTypesDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCardTypesDto>>>() {
            });
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            }
            //删除之前的数据
            cardTypeMapper.deleteByCardCategory(2);

            List<WasabiCardTypesDto> list = resultData.getData();
            List<CardTypeTable> tables = new ArrayList<>();
            Date now = new Date();
            for (WasabiCardTypesDto cardTypeDto : list) {
                CardTypeTable table = new CardTypeTable();
                BeanUtils.copyProperties(cardTypeDto, table);
                // List-valued fields are stored comma-joined, e.g. a support list of US and GB
                // becomes "US,GB". registerMerchantUser and the card type screens read them back
                // as strings.
                table.setRisk(String.join(",", cardTypeDto.getRisk()));
                table.setSupport(String.join(",", cardTypeDto.getSupport()));
                table.setSupportHolderAreaCode(String.join(",", cardTypeDto.getSupportHolderAreaCode()));
                table.setSupportHolderRegin(String.join(",", cardTypeDto.getSupportHolderRegin()));
                //仅启用Physical类型
                if ("Physical".equals(cardTypeDto.getType())) {
                    table.setEnableStatus(1);
                } else {
                    table.setEnableStatus(0);

                }

                WasabiCardTypeHolderMetadataDto holderMetadataDto = cardTypeDto.getMetadata();

                // Metadata is copied onto the same row after the type's own properties, so any
                // property name the two DTOs share ends up with the metadata value.
                BeanUtils.copyProperties(holderMetadataDto, table);

                // intValue narrows the issuer's Long id to the int column, so the ids are expected
                // to fit in an int; the local tables join on this narrowed value.
                table.setCardTypeId(cardTypeDto.getCardTypeId().intValue());
                table.setCardCategory(2);
                table.setAddTime(now);
                tables.add(table);
            }

            cardTypeMapper.batchSave(tables);

        } catch (Exception e) {
            log.error("获取支持的卡BIN列表失败", e);
            throw new ServiceException("获取支持的卡BIN列表失败");
        }
    }

    
    /**
     * Creates the local cardholder profile for card category 2 and queues it for KYC review. The
     * duplicate checks run in order customer, email, mobile, and each returns an error result
     * instead of throwing. The combined first and last name length must be 2 to 23 characters,
     * e.g. Li plus Wei is 5 and passes, while a 24-character total is refused.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto registerMerchantUser(CardMerchantUserEntity entity) throws ServiceException {
        CardMerchantUserTable ctable = merchantUsereRepository.findFirstByCustomIdAndCardCategory(entity.getCustomId(), 2);
        if (ctable!=null)
            return BaseResultDto.error("用户已注册");

        CardMerchantUserTable etable = merchantUsereRepository.getByEmailAndCardCategory(entity.getEmail(), 2);
        if (etable!=null)
            return BaseResultDto.error("邮箱已注册");

        CardMerchantUserTable ptable = merchantUsereRepository.getByMobileAndCardCategory(entity.getMobile(), 2);
        if (ptable!=null)
            return BaseResultDto.error("手机号已注册");

        int nameLength = entity.getLastName().length()+entity.getFirstName().length();
        if (nameLength>23 || nameLength<2)
            return BaseResultDto.error("parameter_error");

        // The country's id-type config holds a comma-separated list, and a value without a comma
        // is a single allowed type. For example, PASSPORT,ID_CARD accepts either of the two.
        // Entries are compared exactly, with no trimming. A country without a config row, or with
        // an empty value, accepts any id type.
        String code = entity.getCountry();
        CardIdTypeConfigTable idTypeConfigTable = cardIdTypeConfigRepository.findByCode(code);
        if (idTypeConfigTable != null) {
            String idType = idTypeConfigTable.getIdType();
            if (StringUtils.isNotEmpty(idType)) {
                List<String> idTypes;
                if (idType.contains(",")) {
                    idTypes = Arrays.asList(idType.split(","));
                } else {
                    idTypes = Collections.singletonList(idType);
                }
                if (!idTypes.contains(entity.getIdType())){
                    return BaseResultDto.error("id_type_error");
                }
            }
        }

        CardMerchantUserTable table = new CardMerchantUserTable();
        BeanUtils.copyProperties(entity, table);
        // The mailing fields start as copies of the residential address and mobile.
        // updateUserMailingAddress can change them later, and applyCard copies the mailing values
        // into each application.
        table.setMailingCountry(entity.getCountry());
        table.setMailingTown(entity.getTown());
        table.setMailingPostCode(entity.getPostCode());
        table.setMailingAddress(entity.getAddress());
        table.setMailingAddressCn(entity.getAddressCn());
        table.setMailingMobile(entity.getMobile());
        table.setMailingAreaCode(entity.getAreaCode());
        try{
            // uniqueId is a UUID with its hyphens removed, 32 hex characters. It links this
            // profile to its KYC records, operation log, applications and cards.
            table.setUniqueId(UUID.randomUUID().toString().replace("-", ""));
            table.setAddTime(new Date());
            table.setCardCategory(2);
            // authStatus 0 means not verified yet; getWebsdkLink answers with code 201 once it is
            // 1 and otherwise issues a verification link.
            table.setAuthStatus(0);
            merchantUsereRepository.save(table);

            // A status-1 KYC record is created together with the profile. manualSubmitKyc only
            // acts on records still at 1, and applyCard refuses until one reaches 2.
            CardKycStatusTable kycStatusTable = new CardKycStatusTable();
            kycStatusTable.setUniqueId(table.getUniqueId());
            kycStatusTable.setStatus(1);
            kycStatusTable.setCardCategory(2);
            kycStatusTable.setAddTime(new Date());
            kycStatusRepository.save(kycStatusTable);

            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setOperateUser(entity.getOperateUser());
            operateTable.setOperateType(1);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(table.getUniqueId());
            cardOperateRepository.save(operateTable);

            // The success result carries the new profile's database id, which is assigned when the
            // profile row is saved.
            return BaseResultDto.success("success", table.getId());
        }catch (Exception e){
            log.error("商户用户注册失败", e);
            throw new ServiceException("商户用户注册失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateMerchantUser(CardMerchantUserEntity entity) throws ServiceException {
        // Email and mobile may already belong to this same profile, matched by uniqueId, but not
        // to another profile in category 2.
        CardMerchantUserTable etable = merchantUsereRepository.getByEmailAndCardCategory(entity.getEmail(), 2);
        if (etable!=null)
            if (!entity.getUniqueId().equals(etable.getUniqueId()))
                return BaseResultDto.error("邮箱已存在");

        CardMerchantUserTable ptable = merchantUsereRepository.getByMobileAndCardCategory(entity.getMobile(), 2);
        if (ptable!=null)
            if (!entity.getUniqueId().equals(ptable.getUniqueId()))
                return BaseResultDto.error("手机号已存在");

        int nameLength = entity.getLastName().length()+entity.getFirstName().length();
        if (nameLength>23 || nameLength<2)
            return BaseResultDto.error("parameter_error");

        String code = entity.getCountry();
        CardIdTypeConfigTable idTypeConfigTable = cardIdTypeConfigRepository.findByCode(code);
        if (idTypeConfigTable != null) {
            String idType = idTypeConfigTable.getIdType();
            if (StringUtils.isNotEmpty(idType)) {
                List<String> idTypes;
                if (idType.contains(",")) {
                    idTypes = Arrays.asList(idType.split(","));
                } else {
                    idTypes = Collections.singletonList(idType);
                }
                if (!idTypes.contains(entity.getIdType())){
                    return BaseResultDto.error("id_type_error");
                }
            }
        }

        try {
            // The profile is found by customId, not by the uniqueId sent in the request.
            // copyProperties then writes every matching entity property onto it, nulls included.
            CardMerchantUserTable table = merchantUsereRepository.findFirstByCustomIdAndCardCategory(entity.getCustomId(), 2);
            BeanUtils.copyProperties(entity,table);
            table.setMailingCountry(entity.getCountry());
            table.setMailingTown(entity.getTown());
            table.setMailingPostCode(entity.getPostCode());
            table.setMailingAddress(entity.getAddress());
            table.setMailingAddressCn(entity.getAddressCn());
            table.setMailingMobile(entity.getMobile());
            table.setMailingAreaCode(entity.getAreaCode());
            table.setModifyTime(new Date());
            merchantUsereRepository.save(table);

            // Reads the latest KYC review record by uniqueId. Status 2, which applyCard requires,
            // also stops a new record, so a profile that passed review is not sent back to review
            // by an edit.
            CardKycStatusDto kycStatusTable = kycStatusMapper.getKycApproveByUniqueId(table.getUniqueId());
            if (kycStatusTable==null)
                return BaseResultDto.error("审核记录不存在");

            // A new review record is only added when none is pending
            if (kycStatusTable.getStatus()!=1 && kycStatusTable.getStatus()!=2){
                CardKycStatusTable statusTable = new CardKycStatusTable();
                statusTable.setUniqueId(table.getUniqueId());
                statusTable.setStatus(1);
                statusTable.setCardCategory(2);
                statusTable.setAddTime(new Date());
                kycStatusRepository.save(statusTable);
            }

            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setOperateUser(entity.getOperateUser());
            operateTable.setOperateType(2);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(table.getUniqueId());
            cardOperateRepository.save(operateTable);

            return BaseResultDto.success();
        }catch (Exception e){
            log.error("商户用户信息更新失败", e);
            throw new ServiceException("商户用户信息更新失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateUserMailingAddress(WasabiSaveUserMailingAddressEntity entity) throws ServiceException {
        // An empty mailing address skips the length check, and a longer one is refused above 200
        // characters. copyProperties copies nulls as well, so any entity field left null clears
        // the stored value.
        if (StringUtils.isNotEmpty(entity.getMailingAddress()) && entity.getMailingAddress().length()>200)
            return BaseResultDto.error("邮寄地址过长");

        CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(entity.getUniqueId());
        if (userTable == null)
            return BaseResultDto.error("用户不存在");

        BeanUtils.copyProperties(entity, userTable);
        merchantUsereRepository.save(userTable);

        return BaseResultDto.success();
    }


    /**
     * 查询商户用户及其审核状态
     */
    @Override
    public BaseResultDto merchantUserSingle(Long customId) throws ServiceException {
        // A customer without a profile gets success with no data rather than an error.
        CardMerchantUserTable userTable = merchantUsereRepository.getFirstByCustomId(customId);
        if (userTable == null)
            return BaseResultDto.success();

        MerchantUserDto dto = new MerchantUserDto();
        BeanUtils.copyProperties(userTable, dto);

        // approveStatus is the latest card KYC record's status. kycStatus comes from the customer
        // KYC approval of verify type 6, matched on the externalUserId that getWebsdkLink stored
        // on that record.
        CardKycStatusDto kycTable = kycStatusMapper.getKycApproveByUniqueId(userTable.getUniqueId());
        if (kycTable!=null){
            dto.setApproveStatus(kycTable.getStatus());

            CustomKycApproveTable kycApproveTable = customKycApproveRepository.getFirstByExternalUserIdAndVerifyType(kycTable.getExternalUserId(), 6);
            if (kycApproveTable!=null)
                dto.setKycStatus(kycApproveTable.getStatus());
        }

        return BaseResultDto.success(dto);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto manualSubmitKyc(CardKycApproveEntity entity) throws ServiceException {
        // Admin decision on a pending KYC record. Sending the status the record already has is a
        // no-op, and any other change requires the record to still be at 1.
        CardKycStatusTable table = kycStatusRepository.findFirstById(entity.getId());
        if (table == null)
            throw new ServiceException("认证信息不存在");

        if (table.getStatus().equals(entity.getStatus())){
            return BaseResultDto.success();
        }

        if (1 != table.getStatus())
            throw new ServiceException("用户已认证");

        // The entity's properties, the new status included, are copied onto the record before the
        // outcome branches read table.getStatus().
        BeanUtils.copyProperties(entity, table);
        table.setModifyTime(new Date());
        kycStatusRepository.save(table);

        String status = null;
        CardMerchantUserTable merchantUserTable = merchantUsereRepository.findByUniqueId(table.getUniqueId());
        // On rejection the stored verification link and applicant id are cleared, so the next
        // getWebsdkLink call issues a fresh link instead of reusing the old one.
        if (Constants.REJECTED_STATUS.equals(table.getStatus())){
            merchantUserTable.setKycVerifyUrl(null);
            merchantUserTable.setApplicantId(null);
            merchantUsereRepository.save(merchantUserTable);

            status = "fail";
        }else if (Constants.PASSED_STATUS.equals(table.getStatus())){
            // On a pass, a zero-balance wallet is created when the lookup finds none, so
            // cardDeposit and createGlobalOrder have a wallet to debit.
            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(entity.getCId());
            if (walletTable==null){
                walletTable = new UcardWalletTable();
                walletTable.setCustomId(merchantUserTable.getCustomId());
                walletTable.setCId(merchantUserTable.getCId());
                walletTable.setBalance(BigDecimal.ZERO);
                ucardWalletRepository.save(walletTable);
            }

            status = "success";
        }

        // status is still null for any outcome other than the rejected and passed constants, so
        // the log row gets a null status and neither email below is sent.
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(4);
        operateTable.setStatus(status);
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(merchantUserTable.getUniqueId());
        cardOperateRepository.save(operateTable);

        if (Constants.REJECTED_STATUS.equals(table.getStatus())){
            // approveDesc carries the id of a refusal reason row, parsed with Long.valueOf. A
            // non-numeric value throws NumberFormatException after the saves, and the rollbackFor
            // setting then undoes the review.
            this.sendUserInfoReviewFailEmail(merchantUserTable, Long.valueOf(entity.getApproveDesc()));
        }else if (Constants.PASSED_STATUS.equals(table.getStatus())){
            this.sendUserInfoReviewSuccessEmail(merchantUserTable);
        }

        return BaseResultDto.success();
    }


    /**
     * 开卡申请
     */
    @Override
    public BaseResultDto applyCard(CardApplyEntity entity) throws Exception {
        // Records an application for one card type. It requires a profile, a KYC record at status
        // 2, and no earlier application for the same card type. The personal and mailing fields
        // are taken from the profile, not from the request. This method has no transaction of its
        // own.
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(entity.getUniqueId());
        if (null == userTable)
            throw new ServiceException("info_not_found");

        CardKycStatusTable kycStatusTable = kycStatusRepository.getFirstByUniqueIdAndStatus(entity.getUniqueId(), 2);
        if (kycStatusTable == null)
            return BaseResultDto.error("kyc审核未完成，请等待kyc审核通过");

        CardApplyTable table = cardApplyMapper.findByUniqueIdAndCardTypeId(entity.getUniqueId(), entity.getCardTypeId());
        if (table!=null)
            return BaseResultDto.error("已存在开卡申请记录");

        table = new CardApplyTable();
        BeanUtils.copyProperties(entity, table);
        table.setLastName(userTable.getLastName());
        table.setFirstName(userTable.getFirstName());
        table.setAreaCode(userTable.getAreaCode());
        table.setMobile(userTable.getMobile());
        table.setMailingCountry(userTable.getMailingCountry());
        table.setMailingTown(userTable.getMailingTown());
        table.setMailingPostCode(userTable.getMailingPostCode());
        table.setEmail(userTable.getEmail());
        table.setMailingAddress(userTable.getMailingAddress());
        table.setMailingAddressCn(userTable.getMailingAddressCn());
        table.setMailingAreaCode(userTable.getMailingAreaCode());
        table.setMailingMobile(userTable.getMailingMobile());
        table.setAddTime(new Date());
        // tradeType 1 and approveStatus 1 mark a new application whose fee flow is the payment
        // direction and which no reviewer has looked at yet.
        table.setTradeType(1);
        table.setApproveStatus(1);

        /**检测是否需要创建持卡人*/
        CardTypeTable typeTable = cardTypeRepository.findByCardTypeId(entity.getCardTypeId());
        // For card types that need a holder, an earlier application of this type whose holder
        // passed audit lends its holder fields, and createHolderAndOpenCard then skips holder
        // creation. Otherwise a new holder merchant order number is generated here, and the holder
        // itself is created at approval.
        if (typeTable.getNeedCardHolder()){
            /**获取已有持卡人信息*/
            CardApplyTable cardApplyTable = cardApplyRepository.getFirstByUniqueIdAndCardTypeIdAndHolderStatus(entity.getUniqueId(), entity.getCardTypeId(), "pass_audit");
            WasabiConfig config = this.getWasabiConfig();
            if (cardApplyTable != null){
                //沿用已有持卡人
                table.setHolderMerchantOrderNo(cardApplyTable.getHolderMerchantOrderNo());
                table.setHolderStatus(cardApplyTable.getHolderStatus());
                table.setHolderDescription(cardApplyTable.getHolderDescription());
                table.setStatusFlowLocation(cardApplyTable.getStatusFlowLocation());
                table.setHolderId(cardApplyTable.getHolderId());
                table.setRespMsg(cardApplyTable.getRespMsg());
            }else {
                //需要创建持卡人
                table.setHolderMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            }
        }

        // discountType selects how the application fee is paid. Null means no fee, so tradeStatus
        // 2 is set at once and the review mail goes out. 1 charges the trading account, and 2
        // spends one of the customer's free application credits. tradeStatus 2 is the paid state
        // that queryApplyProgress requires.
        if (entity.getDiscountType()==null){
            table.setTradeStatus(2);
            cardApplyRepository.save(table);

            this.sendApplyCardReviewEmail(table);
        }else {
            if (1 == entity.getDiscountType()){
                AccountInfoListEntity accountEntity = new AccountInfoListEntity();
                accountEntity.setCustomId(userTable.getCustomId());
                accountEntity.setPlatform(entity.getPlatform());
                accountEntity.setLogin(entity.getLogin());

                // The balance comes from the account service for the chosen platform and login.
                // Example: a WASABI_CARD_APPLY_AMOUNT of 10 with a balance of 8.5 is refused,
                // while a balance of 12 sends a finance request of -10.
                AccountInfoDto dto = accountInfoFeignService.accountDropdownSingle(accountEntity);

                SysConfigTable applyConfigTable = sysConfigService.getByCode("WASABI_CARD_APPLY_AMOUNT");
                if (applyConfigTable == null)
                    throw ServiceException.exception("system_error");
                if (new BigDecimal(dto.getBalance().floatValue()).compareTo(new BigDecimal(applyConfigTable.getValue()))<0)
                    throw ServiceException.exception("账户余额不足");

                // The serial links the finance deduction to this application. deductionCallback
                // finds the row through it when finance answers, and the application waits at
                // tradeStatus 1 until then.
                String serial = GetRandom.getOrderNo("CARD");
                table.setTradeStatus(1);
                table.setSerial(serial);
                cardApplyRepository.save(table);

                FinanceBalanceAddEntity financeBalanceAddEntity = new FinanceBalanceAddEntity();
                financeBalanceAddEntity.setAmount(new BigDecimal(applyConfigTable.getValue()).negate());
                financeBalanceAddEntity.setSerial(serial);
                financeBalanceAddEntity.setLogin(entity.getLogin());
                financeBalanceAddEntity.setCallbackMq("WASABI_CARD_APPLY_CALLBACK");
                mqSendService.send("FINANCE_BALANCE_INFO", JSONObject.toJSONString(financeBalanceAddEntity));

            }else if (2 == entity.getDiscountType()){
                // Free applications are counted on the customer record. A null or zero count
                // refuses, otherwise the count drops by one, and failure() adds it back if the
                // application later fails.
                CustomInfoTable infoTable = customInfoRepository.findFirstById(userTable.getCustomId());
                if (infoTable.getCardApplyReduction()==null || infoTable.getCardApplyReduction() <=0)
                    throw ServiceException.exception("开卡减免次数不足");

                infoTable.setCardApplyReduction(infoTable.getCardApplyReduction()-1);
                customInfoRepository.save(infoTable);

                table.setTradeStatus(2);
                cardApplyRepository.save(table);

                this.sendApplyCardReviewEmail(table);
            }
        }

        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(5);
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(entity.getUniqueId());
        cardOperateRepository.save(operateTable);

        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardApplyApprove(CardApplyApproveEntity entity) throws Exception {

        // Admin review of an application. approveStatus 2 approves and goes straight on to holder
        // creation and card opening. 3 rejects, marks tradeType 2, calls failure() to return the
        // fee and mails the refusal reason whose id is in approveDesc. Any other value changes
        // nothing but is still logged.
        CardApplyTable cardApplyTable =  cardApplyRepository.findFirstById(entity.getId());
        if(cardApplyTable == null) throw new ServiceException("卡申请记录不存在");

        // The physical card number chosen by the reviewer is put on the application before the
        // decision is checked. createHolderAndOpenCard sends it to the issuer, and
        // saveCardNumberStatus tracks it in the pool.
        cardApplyTable.setCardNumber(entity.getCardNumber());
        if(entity.getApproveStatus() == null) throw new ServiceException("请选择审批结果");
        if(entity.getApproveStatus() == 2) {
            cardApplyTable.setApproveStatus(2);

            WasabiConfig wasabiConfig = getWasabiConfig();
            createHolderAndOpenCard(cardApplyTable, wasabiConfig);

        }else if(entity.getApproveStatus() == 3){
            cardApplyTable.setApproveStatus(3);
            cardApplyTable.setApproveDesc(entity.getApproveDesc());
            cardApplyTable.setTradeType(2);//待退款
            cardApplyTable.setStatus("fail");
            cardApplyTable.setHolderStatus("reject");
            failure(cardApplyTable);//发起退款

            CardMerchantUserTable cardMerchantUserTable = merchantUsereRepository.getByUniqueId(cardApplyTable.getUniqueId());
            sendOpenCardApprovalFailEmail(cardMerchantUserTable, Long.valueOf(entity.getApproveDesc()));
        }

        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(6);//人工审核（新增）
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(cardApplyTable.getUniqueId());
        cardOperateRepository.save(operateTable);

        //如果拒绝要发邮件 要保存拒绝原因

        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto cardApplyDetails(BaseEntity entity) throws ServiceException {
        // A null, zero or negative id returns success with no data instead of looking anything up.
        if(entity.getId() != null && entity.getId()>0){
            CardApplyDto cardApplyDto =  cardApplyMapper.findById(entity);
            return BaseResultDto.success(cardApplyDto);
        }

        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deductionCallback(FinanceBalanceTable entity) throws Exception {
        // Consumer of the WASABI_CARD_APPLY_CALLBACK message that finance sends for the serial
        // applyCard created.
        log.info(String.format("WASABI_CARD_APPLY_CALLBACK,content:%s", JSON.toJSONString(entity)));

        if (entity == null || StringUtils.isEmpty(entity.getSerial()) || entity.getTradeStatus() == null) {
            log.error("FINANCE_BALANCE_INFO,entity is null");
            return;
        }

        CardApplyTable table = cardApplyRepository.getBySerial(entity.getSerial());
        if (table == null) {
            log.error("CARD_APPLY_INFO,entity is null");
            return;
        }
        // Once tradeStatus is 2 the fee is settled, so a redelivered finance message can neither
        // resend the review mail nor undo the payment.
        if (table.getTradeStatus() == 2) return;

        // Finance tradeStatus 3 marks the application failed with the holder rejected. 2 marks it
        // paid and mails the reviewers, and any other finance status leaves the row unchanged.
        if (!table.getTradeStatus().equals(entity.getTradeStatus())) {
            if(entity.getTradeStatus() == 3){
                table.setStatus("fail");
                table.setHolderStatus("reject");
                table.setTradeStatus(3);
            }else if(entity.getTradeStatus() == 2){
                table.setTradeStatus(2);
                sendApplyCardReviewEmail(table);
            }
            cardApplyRepository.save(table);
        }
    }


    @Transactional(rollbackFor = Exception.class)
    public void createHolderAndOpenCard(CardApplyTable table, WasabiConfig wasabiConfig) throws Exception{
        // Runs holder creation when the card type needs one, then card opening. Afterwards it
        // either refunds on failure or schedules a progress check. The holder step only runs while
        // holderStatus is empty, so applications that reused a passed holder go straight to
        // opening.
        WasabiUserDto wasabiUserDto = new WasabiUserDto();
         CardTypeTable cardTypeTable = cardTypeRepository.findByCardTypeId(table.getCardTypeId());
        if(cardTypeTable.getNeedCardHolder()){
            CardMerchantUserTable userable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
            if(StringUtils.isEmpty(table.getHolderStatus())){
                WasabiUserEntity userEntity = new WasabiUserEntity();
                BeanUtils.copyProperties(userable, userEntity);
                userEntity.setCardTypeId(Long.valueOf(table.getCardTypeId()));
                userEntity.setMerchantOrderNo(table.getHolderMerchantOrderNo());

                // If an earlier application of this user has a holder id with a rejected status,
                // and the issuer still returns that holder, the holder is updated in place instead
                // of created again.
                CardApplyTable cardApplyTable = cardApplyMapper.findByUniqueIdAndHolderIdNotNullAndHolderStatusIsReject(userable.getUniqueId());
                boolean isUpdate = false;
                if(cardApplyTable != null){
                    WasabiHolderQueryEntity holderQueryEntity = new WasabiHolderQueryEntity();
                    holderQueryEntity.setHolderId(cardApplyTable.getHolderId());
                    List<WasabiHolderQueryDto> holders = getHolderInfo(holderQueryEntity, wasabiConfig);
                    WasabiHolderQueryDto queryDto = holders.isEmpty() ? null : holders.get(0);
                    if(queryDto != null){
                        isUpdate = true;
                        userEntity.setHolderId(cardApplyTable.getHolderId());
                        // the issuer keeps the holder under its first order number
                        table.setHolderMerchantOrderNo(cardApplyTable.getHolderMerchantOrderNo());
                    }
                }

                //持卡人类型不是B2B的需要上传证件
                if (StringUtils.isNotEmpty(cardTypeTable.getCardHolderModel()) && "B2B".equals(cardTypeTable.getCardHolderModel())) {
                    userEntity.setCardHolderModel("B2B");
                } else {
                    //保存用户信息和上传图像
                    String idFrontId = uploadFile(userable.getIdFrontUrl());
                    String idBackId = uploadFile(userable.getIdBackUrl());
                    String idHoldId = uploadFile(userable.getIdHoldUrl());

                    userable.setIdFrontId(idFrontId);
                    userable.setIdBackId(idBackId);
                    userable.setIdHoldId(idHoldId);
                    merchantUsereRepository.save(userable);

                    userEntity.setIdFrontId(idFrontId);
                    userEntity.setIdBackId(idBackId);
                    userEntity.setIdHoldId(idHoldId);
                    userEntity.setCardHolderModel("B2C");
                }

                ResultData<WasabiUserDto> dto;
                if(isUpdate)  {
                    // The update request drops the merchant order number, so the existing holder
                    // is addressed by holderId alone.
                    userEntity.setMerchantOrderNo(null);
                    dto =  updateHolderV2(userEntity, wasabiConfig);
                }else {
                    dto =  createHolderV2(userEntity, wasabiConfig);
                }

                if (!dto.isSuccess()) {
                    // A rejected create or update call fails the application at once: the card
                    // number goes back to status 1, the holder is marked reject, tradeType becomes
                    // 2 and failure() returns the fee.
                    saveCardNumberStatus(table.getCardNumber(), 1);
                    table.setHolderStatus("reject");
                    table.setStatus("fail");
                    table.setTradeType(2);
                    table.setNote(dto.getMsg());
                    failure(table);
                    return;
                }
                wasabiUserDto = dto.getData();

                table.setStatusFlowLocation(wasabiUserDto.getStatusFlowLocation());
                table.setHolderStatus(wasabiUserDto.getStatus());
                table.setHolderId(wasabiUserDto.getHolderId());
                table.setHolderDescription(wasabiUserDto.getDescription());
                table.setRespMsg(wasabiUserDto.getRespMsg());
                // An immediate reject from the issuer sets status to fail, which the check after
                // the save below acts on. Any other holder status leaves status null, so opening
                // can still proceed.
                table.setStatus("reject".equals(wasabiUserDto.getStatus())? "fail": null);
            }else {
                // The holder already exists, so its stored status alone decides whether opening
                // happens now.
                wasabiUserDto.setStatus(table.getHolderStatus());
            }

            // Opening needs a holder in pass_audit and no status yet. A holder still under review
            // leaves the status empty, and cardHolderNotify later queues a new progress check when
            // the issuer reports a change.
            if(StringUtils.isEmpty(table.getStatus()) && "pass_audit".equals(wasabiUserDto.getStatus())){
                createHolderAfterOpenCard(wasabiConfig,table);
            }

        } else {
            if (StringUtils.isEmpty(table.getStatus())) {
                createHolderAfterOpenCard(wasabiConfig,table);
            }
        }


        // The application is saved before its outcome is acted on, so the holder fields and the
        // opening answer are kept even when the failure path follows.
        cardApplyRepository.save(table);

        // A fail status from either the holder answer or opening frees the card number, sets
        // tradeType 2 and refunds, and no progress message is queued in that case.
        if("fail".equals(table.getStatus())){
            saveCardNumberStatus(table.getCardNumber(), 1);
            table.setTradeType(2);
            failure(table);//发起退款
            return;
        }

        // The snapshot is delivered after 180000 ms, three minutes. callbackCardApplyProgress
        // consumes it and either creates the card row or hands the id to queryApplyProgress, which
        // reloads the current row.
        mqSendService.send("WASABICARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 180000L);
    }


    @Transactional(rollbackFor = Exception.class)
    public void saveCardNumberStatus(String cardNumber, Integer status) throws ServiceException {
        // Upserts the pool row for a card number: a number not yet in the pool is created with the
        // given status, and an existing row just has its status replaced.
        UcardCardNumberTable numberTable = cardNumberRepository.findByCardNumber(cardNumber);
        if(numberTable == null) {
            numberTable = new UcardCardNumberTable();
            numberTable.setCardNumber(cardNumber);
        }
        numberTable.setStatus(status);
        cardNumberRepository.save(numberTable);
    }


    public void failure(CardApplyTable table) throws Exception {


        // Returns the application fee by the route it was paid. Without a discount type nothing
        // was charged, so the trade is simply marked done. Type 1 goes through refund() and
        // finance, and type 2 adds a free credit back. Any other discount type leaves the row
        // untouched.
        if(table.getDiscountType() == null){
            table.setTradeStatus(2);
            cardApplyRepository.save(table);
        } else if (table.getDiscountType() == 1) {
            refund(table);
        } else if (table.getDiscountType() == 2) {
            // For credit-paid applications the profile leads to the customer record whose credit
            // count goes back up by one, e.g. from 0 to 1.
            CardMerchantUserTable cardMerchantUserTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());

            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(cardMerchantUserTable.getCustomId());
            customInfoTable.setCardApplyReduction(customInfoTable.getCardApplyReduction() + 1);
            customInfoRepository.save(customInfoTable);

            table.setTradeStatus(2);//标记退款成功 流水已生成 直接标记成功
            cardApplyRepository.save(table);
        }

    }


    public void refund(CardApplyTable table) throws Exception{

        // Credits the value WASABI_CARD_APPLY_AMOUNT holds at this moment, positive this time,
        // under a new refund serial. tradeStatus 1 then waits for refundCallback, which matches on
        // refundSerial rather than serial.
        SysConfigTable applyConfigTable = sysConfigService.getByCode("WASABI_CARD_APPLY_AMOUNT");
        if (applyConfigTable == null)
            throw ServiceException.exception("system_error");

        String refundSerial = GetRandom.getOrderNo("CARD");

        table.setTradeStatus(1);//发起退款未操作
        table.setRefundSerial(refundSerial);
        cardApplyRepository.save(table);

        FinanceBalanceAddEntity financeBalanceAddEntity = new FinanceBalanceAddEntity();
        financeBalanceAddEntity.setAmount(new BigDecimal(applyConfigTable.getValue()));
        financeBalanceAddEntity.setSerial(refundSerial);
        financeBalanceAddEntity.setLogin(table.getLogin());
        financeBalanceAddEntity.setCallbackMq("WASABI_CARD_REFUND_CALLBACK");
        mqSendService.send("FINANCE_BALANCE_INFO",JSONObject.toJSONString(financeBalanceAddEntity));
    }


    //退款回调
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void refundCallback(FinanceBalanceTable entity) throws Exception {
        // Consumer for the finance answer to a refund() request, matched on the refund serial.
        log.info(String.format("WASABI_CARD_APPLY_CALLBACK,content:%s", JSON.toJSONString(entity)));

        if (entity == null || StringUtils.isEmpty(entity.getSerial()) || entity.getTradeStatus() == null) {
            log.error("FINANCE_BALANCE_INFO,entity is null");
            return;
        }

        CardApplyTable table = cardApplyRepository.getByRefundSerial(entity.getSerial());

        if (table == null) {
            log.error("CARD_APPLY_INFO,entity is null");
            return;
        }
        // Only applications in refund (tradeType 2) and not yet done (tradeStatus not 2) are
        // touched, and only when the finance status differs from the stored one. The finance
        // status is then copied as it is.
        if (table.getTradeType() != 2 || table.getTradeStatus() == 2) return;

        if (!table.getTradeStatus().equals(entity.getTradeStatus())) {
            table.setTradeStatus(entity.getTradeStatus());//状态只来流水
            cardApplyRepository.save(table);
        }
    }


    private void createHolderAfterOpenCard(WasabiConfig wasabiConfig, CardApplyTable table) throws Exception {
        // Opens the card for the application's holder. Each call generates a fresh merchant order
        // number and sends the holderId, which is null for card types without a holder, together
        // with the card type, amount and assigned card number.
        WasabiOpenCardEntity openCardEntity = new WasabiOpenCardEntity();
        openCardEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(wasabiConfig.getMerchantTag()));
        openCardEntity.setHolderId(table.getHolderId());
        openCardEntity.setCardTypeId(Long.valueOf(table.getCardTypeId()));
        openCardEntity.setAmount(table.getAmount());
        openCardEntity.setCardNumber(table.getCardNumber());

        ResultData<List<WasabiOpenCardDto>> resultData = openCard(openCardEntity, wasabiConfig);
        // On success the first returned element is copied onto the application, including the
        // merchant order number and status that queryApplyProgress later checks against the create
        // transaction. On failure the status becomes fail and the issuer message is kept as the
        // note.
        if (resultData.isSuccess()) {
            WasabiOpenCardDto wasabiOpenCardDto = resultData.getData().get(0);
            BeanUtils.copyProperties(wasabiOpenCardDto, table);
        } else {
            table.setStatus("fail");
            table.setNote(resultData.getMsg());
        }
    }


    //卡申请回调
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void callbackCardApplyProgress(CardApplyTable table) throws Exception {
        // Consumer of the delayed WASABICARD_CARD_APPLY_PROGRESS message, which carries a snapshot
        // of the application.
        log.info(String.format("WASABICARD_CARD_APPLY_PROGRESS,content:%s", JSON.toJSONString(table)));

        if (null ==  table) {
            log.error("WASABICARD_CARD_APPLY_PROGRESS,applyTable is null");
            return;
        }

         // A snapshot already at success only makes sure the card row exists. The card lookup
         // guards the insert and the mail, so a repeated message adds neither a second card nor a
         // second email.
         if (!Strings.isNullOrEmpty(table.getStatus()) && "success".equals(table.getStatus())) {

            saveCardNumberStatus(table.getCardNumber(), 3);

            UcardCardTable cardTable = cardRepository.getByCardNo(table.getCardNo());
            if (cardTable == null) {
                cardTable = new UcardCardTable();
                BeanUtils.copyProperties(table, cardTable);
                // The id copied from the application is cleared, so saving inserts a new card row
                // instead of writing to the row with the application's id.
                cardTable.setId(null);
                cardTable.setStatus("unactivate");
                cardTable.setFreezeStatus("success");
                cardTable.setFreezeType("1");
                cardTable.setAddTime(new Date());
                cardRepository.save(cardTable);

                sendOpenCardSuccessEmail(cardTable);
            }
            return;
        }

        // Every other snapshot is passed on by id alone; queryApplyProgress reloads the stored
        // row, so the snapshot's own fields are not used from here on.
        CardApplyProgressEntity applyProgressEntity = new CardApplyProgressEntity();
        applyProgressEntity.setId(table.getId());

        queryApplyProgress(applyProgressEntity);
    }


    //卡申请查询进度 tradeStatus=2才能查
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto queryApplyProgress(CardApplyProgressEntity request) throws Exception {

        // Moves one application forward as far as the current remote state allows, in three
        // stages: holder, opening, and reading the create transaction. An id that is null or not
        // positive returns success with no data.
        if(request.getId() != null && request.getId()>0){
            WasabiConfig wasabiConfig = getWasabiConfig();
            CardApplyTable table = cardApplyRepository.findFirstById(request.getId());
            if (table == null)
                throw new ServiceException("info_not_found");

            // Only paid applications (tradeStatus 2) move forward. One still waiting on the
            // finance deduction, or one whose status is already success or fail, comes back
            // unchanged.
            if(2 != table.getTradeStatus()) return BaseResultDto.success(table);// 直接返回

            if("success".equals(table.getStatus()) || "fail".equals(table.getStatus())) return BaseResultDto.success(table);

            CardTypeTable cardTypeTable = cardTypeRepository.findByCardTypeId(table.getCardTypeId());
            if(cardTypeTable.getNeedCardHolder()){
                if(StringUtils.isEmpty(table.getHolderStatus())){

                    createHolderAndOpenCard(table, wasabiConfig);

                }else {
                    if (!"pass_audit".equals(table.getHolderStatus())) {
                        //查状态
                        WasabiHolderQueryEntity queryEntity = new WasabiHolderQueryEntity();
                        // A holder not yet passed is looked up by its merchant order number on the
                        // first page of 10, and only the first record is used.
                        queryEntity.setPageNum(1);
                        queryEntity.setPageSize(10);
                        queryEntity.setMerchantOrderNo(table.getHolderMerchantOrderNo());
                        List<WasabiHolderQueryDto> holders = getHolderInfo(queryEntity, wasabiConfig);
                        WasabiHolderQueryDto queryDto = holders.isEmpty() ? null : holders.get(0);
                        if(queryDto == null) return BaseResultDto.success();

                        // Only a changed holder status is saved. A reject, found here or already
                        // saved by the holder notification, marks the apply failed, sets the card
                        // number to status 1 and starts the refund.
                        if (!queryDto.getStatus().equals(table.getHolderStatus())) {
                            table.setHolderId(queryDto.getHolderId());
                            table.setHolderStatus(queryDto.getStatus());
                            table.setHolderDescription(queryDto.getDescription());

                            cardApplyRepository.save(table);
                        }
                        //更新数据库
                        if ("reject".equals(table.getHolderStatus())) {
                            saveCardNumberStatus(table.getCardNumber(), 1);
                            table.setStatus("fail");
                            table.setTradeType(2);
                            failure(table);

                            return BaseResultDto.success(table);
                        }
                    }

                    // This is also reached when the holder has only just turned pass_audit in the
                    // lookup above, so opening follows in the same call.
                    if("pass_audit".equals(table.getHolderStatus()) && StringUtils.isEmpty(table.getStatus())) {
                        createHolderAfterOpenCard(wasabiConfig, table);
                    }
                }
            }else {
                if (StringUtils.isEmpty(table.getStatus())) {
                   createHolderAfterOpenCard(wasabiConfig,table);
                }
            }


            cardApplyRepository.save(table);

            // An opening still in progress is checked against the issuer's create transaction for
            // the merchant order number, taking the first record of getCardTransactionList.
            if ("processing".equals(table.getStatus()) || "wait_process".equals(table.getStatus())){
                WasabiTransactionEntity entity = new WasabiTransactionEntity();
                entity.setType("create");
                entity.setMerchantOrderNo(table.getMerchantOrderNo());

                List<WasabiTransactionDto> transactionDtoList = getCardTransactionList(entity);
                if (CollectionUtils.isEmpty(transactionDtoList)){
                    return BaseResultDto.success(table);
                }
                WasabiTransactionDto transactionDto = transactionDtoList.get(0);
                //更新开卡状态
                if (!table.getStatus().equals(transactionDto.getStatus())) {
                    // The properties listed in WasabiTransactionDto.ISSUER_AMOUNTS are skipped by
                    // the copy, so they keep their local values. Status, card number and the rest
                    // come from the transaction.
                    BeanUtils.copyProperties(transactionDto, table, WasabiTransactionDto.ISSUER_AMOUNTS);
                    table.setModifyTime(new Date());
                    cardApplyRepository.save(table);
                }
            }

            // Success creates the card row as unactivate and unfrozen (freezeType 1, freezeStatus
            // success), marks the number as used (3) and mails the activation code, all guarded by
            // the card lookup.
            if ("success".equals(table.getStatus())) {

                saveCardNumberStatus(table.getCardNumber(), 3);

                UcardCardTable cardTable = cardRepository.getByCardNo(table.getCardNo());
                if (cardTable == null) {
                    cardTable = new UcardCardTable();
                    BeanUtils.copyProperties(table, cardTable);
                    cardTable.setId(null);
                    cardTable.setStatus("unactivate");
                    cardTable.setFreezeType("1");
                    cardTable.setFreezeStatus("success");
                    cardTable.setAddTime(new Date());
                    cardRepository.save(cardTable);

                    sendOpenCardSuccessEmail(cardTable);
                }
            }

            // Fail frees the card number and starts the refund. The row saved above already holds
            // the fail status, and failure() saves it again with its new trade status.
            if ("fail".equals(table.getStatus())) {
                saveCardNumberStatus(table.getCardNumber(), 1);
                table.setTradeType(2);
                failure(table);//发起退款
            }

            return BaseResultDto.success(table);
        }

        return BaseResultDto.success();
    }


    /**
     * Returns the raw ResultData, so the caller decides what a business failure means; only
     * transport or signature problems throw here.
     */
    public ResultData<List<WasabiOpenCardDto>> openCard(WasabiOpenCardEntity entity, WasabiConfig config) throws ServiceException {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getOpenCardUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiOpenCardDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiOpenCardDto>>>() {
            });
            return resultData;
        } catch (Exception e) {
            log.error("开卡失败", e);
            throw new ServiceException("开卡失败");
        }

    }


    /**
     * Returns the records of one page of holders matching the entity. The success flag is not
     * checked, so a failed response without data ends in the generic exception. Callers use the
     * first element when the list is not empty.
     */
    @Override
    public List<WasabiHolderQueryDto> getHolderInfo(WasabiHolderQueryEntity entity, WasabiConfig config) throws ServiceException {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderQueryUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            JSONArray records = data.getJSONArray("records");
            List<WasabiHolderQueryDto> dtos = records.toJavaList(WasabiHolderQueryDto.class);
            return dtos;
        } catch (Exception e) {
            log.error("获取持卡人列表失败", e);
            throw new ServiceException("获取持卡人列表失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<WasabiActiveCardDto> activeCard(WasabiActiveCardEntity entity) throws ServiceException {
        // Starts activation of a physical card. The guards run in order: the card exists, is not
        // blocked, is not cancelled, is not already activating (wait_process or processing), and
        // is not yet activated. A business failure returns an error without any local change.
        WasabiConfig config = getWasabiConfig();
        UcardCardTable table = cardRepository.findByCardNo(entity.getCardNo());
        if (table == null) {
            throw new ServiceException("卡片不存在");
        }
        if (table.getBlocked() != null && table.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(table.getCardStatus()) && "cancel".equals(table.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if ("wait_process".equals(table.getStatus()) || "processing".equals(table.getStatus())) {
            throw new ServiceException("该卡片正在激活中");
        }
        if ("success".equals(table.getStatus())) {
            throw new ServiceException("该卡片已激活");
        }
        // Each attempt gets a new merchant order number. It is copied onto the card below, and
        // activateCallback later finds the activation record through it.
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getActiveCardUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiActiveCardDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiActiveCardDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiActiveCardDto dto = resultData.getData();
            CardActivateTable activateTable = new CardActivateTable();
            // The status is overwritten before the copy, so the activation record always starts as
            // processing whatever the issuer returned; physicalCardNotify and activateCallback
            // settle it later.
            dto.setStatus("processing");
            BeanUtils.copyProperties(entity, activateTable);
            BeanUtils.copyProperties(dto, activateTable);
            activateTable.setUniqueId(table.getUniqueId());
            activateTable.setAddTime(new Date());
            cardActivateRepository.save(activateTable);

            BeanUtils.copyProperties(entity, table);
            // Moving the card to processing is what the scheduled queryCardInfo job looks for when
            // it passes cards to activateCallback.
            table.setStatus("processing");
            table.setModifyTime(new Date());
            cardRepository.save(table);
            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setCardNo(table.getCardNo());
            operateTable.setMerchantOrderNo(entity.getMerchantOrderNo());
            operateTable.setOperateUser(entity.getCId());
            operateTable.setOperateType(8);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(table.getUniqueId());
            cardOperateRepository.save(operateTable);
            return BaseResultDto.success();
        } catch (Exception e) {
            log.error("激活卡失败", e);
            throw new ServiceException("激活卡失败");
        }
    }


    @Override
    public WasabiCardInfoDto getCardInfo(WasabiCardInfoEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardInfoUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiCardInfoDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiCardInfoDto>>() {
            });
            // A business failure is logged and returns null instead of an error result. Callers
            // treat null as no answer and stop without changing the card.
            if (!resultData.isSuccess()) {
                log.error("获取卡信息失败,cardNo{},message{}", entity.getCardNo(), resultData.getMsg());
                return null;
            }
            WasabiCardInfoDto dto = resultData.getData();
            return dto;
        } catch (Exception e) {
            log.error("获取卡信息失败", e);
            throw new ServiceException("获取卡信息失败");
        }
    }


    @Override
    public WasabiCardSensitiveDto getCardSensitive(WasabiBalanceInfoEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardSensitiveUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiCardSensitiveDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiCardSensitiveDto>>() {
            });
            if (!resultData.isSuccess()) {
                log.error("获取卡敏感信息失败,cardNo{},message{}", entity.getCardNo(), resultData.getMsg());
                return null;
            }
            WasabiCardSensitiveDto dto = resultData.getData();
            // cvv, expiry date, card number and activation URL arrive encrypted and are decrypted
            // here with the merchant private key. Callers therefore always receive plain values,
            // and activateCallback stores them on the card as they are.
            dto.setCvv(RsaUtils.decryptPrivateKey(dto.getCvv(), config.getPrivateKey()));
            dto.setExpireDate(RsaUtils.decryptPrivateKey(dto.getExpireDate(), config.getPrivateKey()));
            dto.setCardNumber(RsaUtils.decryptPrivateKey(dto.getCardNumber(), config.getPrivateKey()));
            dto.setActivateUrl(RsaUtils.decryptPrivateKey(dto.getActivateUrl(), config.getPrivateKey()));
            return dto;
        } catch (Exception e) {
            log.error("获取卡敏感信息失败", e);
            throw new ServiceException("获取卡敏感信息失败");
        }
    }


    @Override
    public BaseResultDto<WasabiBalanceInfoDto> getBalanceInfo(WasabiBalanceInfoEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.getByCardNo(entity.getCardNo());
        // Cards stored locally as unactivate are refused. A card number with no local row is still
        // queried remotely, as cardAccountDropdown and cardWithdraw rely on the remote balance.
        if (cardTable != null && "unactivate".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardBalanceInfoUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiBalanceInfoDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiBalanceInfoDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiBalanceInfoDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("获取卡余额失败", e);
            throw new ServiceException("获取卡余额失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateBalance(WasabiUpdateBalanceEntity entity) throws ServiceException {
        // Admin adjustment of a wallet. Type 1 adds the amount and type 2 subtracts it, and the
        // balance may not go below zero. For example, with a balance of 50 an amount of 60 is
        // refused and 50 leaves 0. An amount of 0 passes the check.
        if (entity.getType() == null) {
            return BaseResultDto.error("请选择转入转出类型");
        }

        UcardWalletTable table = ucardWalletRepository.findFirstByCId(entity.getCId());
        if (table == null) {
            throw new ServiceException("用户钱包不存在");
        }
        if (entity.getAmount() == null || entity.getAmount().compareTo(BigDecimal.ZERO) < 0) {
            throw new ServiceException("金额为空");
        }
        // The record is settled at once (status 2) with fee 0 and '-' as order number. The signed
        // amount and record type 5 or 6 are filled in by the branch below.
        UcardWalletRecordTable recordTable = new UcardWalletRecordTable();
        recordTable.setFee(BigDecimal.ZERO);
        recordTable.setStatus(2);
        recordTable.setAddTime(new Date());
        recordTable.setSerial(GetRandom.getOrderNo("UCARD"));
        recordTable.setOrderNo("-");
        recordTable.setWalletId(table.getId());
        recordTable.setCId(entity.getCId());
        if (entity.getType() == 1) {
            // 转入钱包
            table.setBalance(table.getBalance().add(entity.getAmount()));
            recordTable.setType(5);
            recordTable.setAmount(entity.getAmount());
        } else if (entity.getType() == 2) {
            // The check computes balance minus amount before changing anything, so a refused
            // withdrawal saves neither the wallet nor the record.
            if (table.getBalance().subtract(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                throw new ServiceException("用户钱包余额不足");
            }
            table.setBalance(table.getBalance().subtract(entity.getAmount()));
            recordTable.setType(6);
            recordTable.setAmount(entity.getAmount().negate());
        }
        ucardWalletRepository.save(table);
        ucardWalletRecordRepository.save(recordTable);
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardFreeze(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        // Freeze request. freezeType 1 means unfrozen and 2 frozen, and freezeStatus is the state
        // of the last change. Only a settled unfrozen card (1/success) or a failed freeze (2/fail)
        // passes; 2/processing reads as already in progress.
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (cardTable == null) {
            throw new ServiceException("卡片不存在");
        }
        if (cardTable.getBlocked() != null && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if (!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        // 解冻成功
        if ("1".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片当前状态不支持冻结");
        }
        if ("2".equals(cardTable.getFreezeType())) {
            if ("success".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片已冻结");
            }
            if (!"fail".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片冻结处理中");
            }
        }
        // A new merchant order number per request; the Freeze notification later finds the
        // operation log row through it and updates its status.
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        WasabiFreezeAndUnfreezeV2Dto dto = freezeV2(entity);

        CardOperateTable table = new CardOperateTable();
        table.setCardNo(entity.getCardNo());
        table.setMerchantOrderNo(entity.getMerchantOrderNo());
        table.setOperateUser(entity.getCId());
        table.setAddTime(new Date());
        // The log row takes the issuer's immediate status. After that, a fail keeps the card
        // unfrozen, and any other answer stores freezeType 2 with that status until the
        // notification confirms it.
        table.setStatus(dto.getStatus());
        table.setOperateType(14);
        table.setOrderNo(dto.getOrderNo());
        table.setUniqueId(cardTable.getUniqueId());
        cardOperateRepository.save(table);
        // 冻结失败时卡片保持已解冻状态(cardFreezeType 1:已解冻 2:已冻结)
        if ("fail".equals(dto.getStatus())) {
            cardTable.setFreezeType("1");
            cardTable.setFreezeStatus("success");
        } else {
            cardTable.setFreezeType("2");
            cardTable.setFreezeStatus(dto.getStatus());
        }
        cardTable.setModifyTime(new Date());
        cardRepository.save(cardTable);
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardUnfreeze(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        // Mirror of cardFreeze. Only a settled frozen card (2/success) or a failed unfreeze
        // (1/fail) passes, and the refusal text reused for an unsettled frozen card mentions
        // freezing.
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (cardTable == null) {
            throw new ServiceException("卡片不存在");
        }
        if (cardTable.getBlocked() != null && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if (!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        // 冻结成功
        if ("2".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片当前状态不支持冻结");
        }
        if ("1".equals(cardTable.getFreezeType())) {
            if ("success".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片已解冻");
            }
            if (!"fail".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片解冻处理中");
            }
        }
        WasabiConfig config = getWasabiConfig();
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        // Throws with the issuer's message on a business failure, so nothing below is saved. A
        // success answer logs type 15 and moves the card to freezeType 1 with the issuer's status.
        WasabiFreezeAndUnfreezeV2Dto dto = unfreezeV2(entity);
        CardOperateTable table = new CardOperateTable();
        table.setCardNo(entity.getCardNo());
        table.setMerchantOrderNo(entity.getMerchantOrderNo());
        table.setOperateUser(entity.getCId());
        table.setAddTime(new Date());
        table.setStatus(dto.getStatus());
        table.setOperateType(15);
        table.setOrderNo(dto.getOrderNo());
        table.setUniqueId(cardTable.getUniqueId());
        cardOperateRepository.save(table);
        // 解冻失败时卡片保持已冻结状态(cardFreezeType 1:已解冻 2:已冻结)
        if ("fail".equals(dto.getStatus())) {
            cardTable.setFreezeType("2");
            cardTable.setFreezeStatus("success");
        } else {
            cardTable.setFreezeType("1");
            cardTable.setFreezeStatus(dto.getStatus());
        }
        cardTable.setModifyTime(new Date());
        cardRepository.save(cardTable);
        return BaseResultDto.success();
    }


    public WasabiFreezeAndUnfreezeV2Dto freezeV2(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        // Throws with the issuer's message on a business failure. cardFreeze calls this before
        // saving anything, so a refused freeze leaves no trace locally.
        WasabiConfig config = getWasabiConfig();
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardFreezeV2Url(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFreezeAndUnfreezeV2Dto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFreezeAndUnfreezeV2Dto>>() {
        });
        if (!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFreezeAndUnfreezeV2Dto dto = resultData.getData();
        return dto;
    }


    public WasabiFreezeAndUnfreezeV2Dto unfreezeV2(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        // Unfreeze counterpart of freezeV2: it throws on a business failure and otherwise returns
        // the issuer's status and order number for cardUnfreeze to record.
        WasabiConfig config = getWasabiConfig();
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardUnfreezeV2Url(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFreezeAndUnfreezeV2Dto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFreezeAndUnfreezeV2Dto>>() {});
        if(!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFreezeAndUnfreezeV2Dto dto = resultData.getData();
        return dto;
    }


    /**
     * 卡片充值
     * @param entity 充值信息
     * @return 充值结果
     * @throws ServiceException 异常
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public BaseResultDto cardDeposit(WasabiBalanceEntity entity) throws ServiceException {
        //校验金额
        if(entity.getAmount() == null || entity.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            // A null, zero or negative amount is refused before any card lookup, with an error
            // result rather than an exception.
            return BaseResultDto.error("充值金额参数异常");
        }
        //校验卡片状态
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if(cardTable == null) {
            throw new ServiceException("卡片不存在");
        }
        if(cardTable.getBlocked() != null && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if(StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if(!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }

        //冻结类型 等于2，提示卡片冻结中，暂不支持此操作
        if ("2".equals(cardTable.getFreezeType())) {
            throw new ServiceException("卡片冻结中，暂不支持此操作");
        }

        //冻结类型 等于1 &&状态不是已解冻，提示卡片解冻中，暂不支持此操作
        if ("1".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片解冻中，暂不支持此操作");
        }

        //校验充值金额是否超过限额
        CardTypeDto cardTypeDto = cardTypeMapper.getByCardTypeId(cardTable.getCardTypeId());
        // The amount must lie within the card type's recharge quotas, limits included. With quotas
        // 10 to 5000, both 10 and 5000 pass, while 9.99 and 5000.01 are refused.
        if(entity.getAmount().compareTo(cardTypeDto.getRechargeMinQuota()) < 0 ||
                entity.getAmount().compareTo(cardTypeDto.getRechargeMaxQuota()) > 0) {
            throw new ServiceException("充值金额超过限度！");
        }
        WasabiConfig config = getWasabiConfig();
        //设置商户订单号
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        // A wallet-funded recharge is held for approval. The wallet of the card owner's cId is
        // debited amount plus fee now, the order waits at processing with approveStatus 1, and
        // cardDepositApprove later sends it to the issuer or refunds it.
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());

        //计算手续费
        BigDecimal fee = getFee(entity.getAmount(), cardTable.getCardTypeId());
        BigDecimal balance = null == walletTable.getBalance() ? new BigDecimal(0) : walletTable.getBalance();
        if(balance.compareTo(entity.getAmount().add(fee)) < 0) {
            return BaseResultDto.error("余额不足！");
        }
        CardRechargeOrderTable table = new CardRechargeOrderTable();
        BeanUtils.copyProperties(entity, table);
        table.setStatus("processing");
        table.setFee(fee);
        table.setCurrency("USD");
        table.setApproveStatus(1);//待审批
        table.setRechargeType(CardRechargeTypeEnum.WALLET_RECHARGE.getCode());//钱包充值
        table.setCardNumber(cardTable.getCardNumber());
        table.setUniqueId(cardTable.getUniqueId());
        table.setAddTime(new Date());
        //保存充值订单信息，等待审核
        rechargeOrderRepository.save(table);
        // For example, a balance of 200 becomes 200 − 101.915 = 98.085. The wallet record below
        // shows -100.40 as the amount and 1.515 as the fee.
        walletTable.setBalance(balance.subtract(entity.getAmount().add(fee)));
        ucardWalletRepository.save(walletTable);
        //产生钱包流水
        UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
        walletRecordTable.setWalletId(walletTable.getId());
        walletRecordTable.setCId(walletTable.getCId());
        walletRecordTable.setAmount(entity.getAmount().negate());//负数表示减少
        walletRecordTable.setFee(fee);
        walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
        // The record's order number is the recharge's merchant order number. Approval,
        // queryDepositOrder and the deposit notification find the record through it, and they move
        // its status from 1 to 2 or 3.
        walletRecordTable.setOrderNo(entity.getMerchantOrderNo());
        walletRecordTable.setStatus(1);
        walletRecordTable.setType(3);//金额减少
        walletRecordTable.setAddTime(new Date());
        ucardWalletRecordRepository.save(walletRecordTable);
        CardOperateTable cardOperateTable = new CardOperateTable();
        cardOperateTable.setOperateUser(entity.getCId());
        cardOperateTable.setCardNo(cardTable.getCardNo());
        cardOperateTable.setOperateType(12);
        cardOperateTable.setStatus("success");
        cardOperateTable.setAddTime(new Date());
        cardOperateTable.setUniqueId(cardTable.getUniqueId());
        cardOperateRepository.save(cardOperateTable);
        //给商户发送邮件
        sendRechargeReviewEmail(userTable, cardTable.getCardNumber(), entity.getAmount(), fee, table.getAddTime());
        return BaseResultDto.success();
    }


    /**
     * 卡片充值审核
     * @param entity
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public BaseResultDto cardDepositApprove(WasabiDepositApproveEntity entity) throws Exception {
        // Approves or rejects a batch of wallet recharges in one transaction. Orders already
        // approved (2) are skipped. A missing order, a missing decision, or a locked or cancelled
        // card throws and rolls back the whole batch.
        List<Long> ids = entity.getIds();
        if(CollectionUtils.isEmpty(ids)) {
            throw new ServiceException("审核id为空");
        }
        for (Long id : ids) {
            CardRechargeOrderTable table = rechargeOrderRepository.getFirstById(id);
            if(table == null) {
                throw new ServiceException("充值订单不存在");
            }
            if(entity.getApproveStatus() == null) {
                throw new ServiceException("请选择审批结果");
            }
            if(table.getApproveStatus() == 2) {
                continue;
            }
            //校验卡片状态
            UcardCardTable cardTable = cardRepository.getByCardNo(table.getCardNo());
            if(cardTable.getBlocked() != null && cardTable.getBlocked()) {
                throw new ServiceException("该卡片已被锁定");
            }
            if(StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
                throw new ServiceException("该卡片已被注销");
            }
            CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());
            UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(table.getMerchantOrderNo());

            // On approval the recharge goes to the issuer with the stored merchant order number
            // and amount; the fee stays local. A business failure returns the issuer's message and
            // stops the loop at that order.
            if(entity.getApproveStatus() == 2) {
                //通过审批
                WasabiConfig config = getWasabiConfig();
                //封装数据
                WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
                depositEntity.setCardNo(table.getCardNo());
                depositEntity.setMerchantOrderNo(table.getMerchantOrderNo());
                depositEntity.setAmount(table.getAmount());

                //发起充值
                TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(), JSON.toJSONString(depositEntity), config);
                verifySignature(result, config.getWsbPublicKey());
                ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {});
                if(!resultData.isSuccess()) {
                    return BaseResultDto.error(resultData.getMsg());
                }
                WasabiDepositDto dto = resultData.getData();
                // The issuer's answer is copied onto the order, including its status, and the
                // timestamp is formatted into transactionTime. The add time is reset to now, and
                // the order is marked approved with USD on both sides.
                BeanUtils.copyProperties(dto, table);
                table.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
                table.setAddTime(new Date());
                table.setApproveStatus(2);//审核通过
                table.setCurrency("USD");
                table.setReceivedCurrency("USD");
                rechargeOrderRepository.save(table);
                // The issuer status maps onto the wallet record. success gives 2 and mails the
                // owner. fail gives 3, returns amount plus fee as a type-4 credit and mails the
                // refusal. Anything else gives 1, left for the deposit notification or
                // queryDepositOrder to settle.
                int status;
                //充值状态 success:成功 fail:失败 processing:处理中
                if("success".equals(dto.getStatus())) {
                    status = 2;
                    sendCardRechargeSuccessEmail(userTable, table);
                }else if("fail".equals(dto.getStatus())){
                    status = 3;
                    //退还手续费+充值金额
                    BigDecimal balance = walletTable.getBalance().add(table.getAmount()).add(table.getFee());
                    walletTable.setBalance(balance);
                    ucardWalletRepository.save(walletTable);
                    UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                    walletRecordTable.setWalletId(walletTable.getId());
                    walletRecordTable.setCId(walletTable.getCId());
                    walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                    walletRecordTable.setFee(BigDecimal.ZERO);
                    walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                    walletRecordTable.setOrderNo("-");
                    walletRecordTable.setStatus(2);
                    walletRecordTable.setType(4);//金额增加
                    walletRecordTable.setAddTime(new Date());
                    ucardWalletRecordRepository.save(walletRecordTable);
                    // approveDesc is used as the refusal reason id only when it is numeric;
                    // otherwise the mail goes out with an empty reason.
                    sendCardRechargeReviewFailEmail(userTable, table, StringUtils.isNumeric(entity.getApproveDesc()) ? Long.valueOf(entity.getApproveDesc()) : null);
                }else{
                    status = 1;
                }
                recordTable.setStatus(status);
                recordTable.setType(3);//金额减少
                ucardWalletRecordRepository.save(recordTable);
            }else if(entity.getApproveStatus() == 3) {
                //审核不通过，退还手续费+充值金额，将充值订单改为失败
                BigDecimal balance = walletTable.getBalance().add(table.getAmount()).add(table.getFee());
                walletTable.setBalance(balance);
                ucardWalletRepository.save(walletTable);
                recordTable.setStatus(3);
                ucardWalletRecordRepository.save(recordTable);

                UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                walletRecordTable.setWalletId(walletTable.getId());
                walletRecordTable.setCId(walletTable.getCId());
                walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                walletRecordTable.setFee(BigDecimal.ZERO);
                walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                walletRecordTable.setOrderNo("-");
                walletRecordTable.setStatus(2);
                walletRecordTable.setType(4);//金额增加
                walletRecordTable.setAddTime(new Date());
                ucardWalletRecordRepository.save(walletRecordTable);
                table.setStatus("fail");
                table.setApproveStatus(3);
                rechargeOrderRepository.save(table);
            }

            CardOperateTable cardOperateTable = new CardOperateTable();
            cardOperateTable.setOperateUser(entity.getCId());
            cardOperateTable.setCardNo(table.getCardNo());
            cardOperateTable.setOperateType(13);
            cardOperateTable.setStatus("success");
            cardOperateTable.setAddTime(new Date());
            cardOperateTable.setUniqueId(userTable.getUniqueId());
            cardOperateRepository.save(cardOperateTable);
        }
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = {Exception.class})
    public BaseResultDto cardWithdraw(WasabiWithdrawEntity entity) throws Exception {
        // Takes money off a card through the issuer's withdraw endpoint, starting with a minimum
        // of 0.01. The amount leaves the card, and no wallet is credited in this method.
        if(entity.getAmount().compareTo(new BigDecimal("0.01")) < 0) {
            throw new ServiceException("金额不能小于0.01");
        }
        //校验卡片状态
        UcardCardTable ucardCardTable = cardRepository.getFirstById(entity.getId());
        if(ucardCardTable.getBlocked() != null && ucardCardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if(StringUtils.isNotEmpty(ucardCardTable.getCardStatus()) && "cancel".equals(ucardCardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if(!"success".equals(ucardCardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        //冻结类型 等于2，提示卡片冻结中，暂不支持此操作
        if ("2".equals(ucardCardTable.getFreezeType())) {
            throw new ServiceException("卡片冻结中，暂不支持此操作");
        }
        //冻结类型 等于1 &&状态不是已解冻，提示卡片解冻中，暂不支持此操作
        if ("1".equals(ucardCardTable.getFreezeType()) && !"success".equals(ucardCardTable.getFreezeStatus())) {
            throw new ServiceException("卡片解冻中，暂不支持此操作");
        }

        WasabiCardInfoEntity infoEntity = new WasabiCardInfoEntity();
        infoEntity.setCardNo(ucardCardTable.getCardNo());
        WasabiCardInfoDto cardInfo = getCardInfo(infoEntity);
        // After the local checks, the issuer must also report the card as Normal; a null answer
        // from getCardInfo counts as not normal.
        if(cardInfo == null || !"Normal".equals(cardInfo.getStatus())) {
            throw new ServiceException("卡片非正常状态，不允许调用此接口");
        }

        WasabiBalanceInfoEntity balanceInfoEntity = new WasabiBalanceInfoEntity();
        balanceInfoEntity.setCardNo(ucardCardTable.getCardNo());
        //查卡余额
        WasabiBalanceInfoDto balanceInfoDto = getBalanceInfo(balanceInfoEntity).getData();
        // The remote card balance must cover the amount. A balance of 20 allows 20 but not 20.01.
        if(balanceInfoDto.getAmount().compareTo(entity.getAmount()) < 0) {
            return BaseResultDto.error("卡余额不足");
        }
        WasabiConfig config = getWasabiConfig();
        //封装数据
        WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
        depositEntity.setCardNo(ucardCardTable.getCardNo());
        depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        depositEntity.setAmount(entity.getAmount());
        ResultData<WasabiDepositDto> resultData = withdraw(depositEntity, config);
        if(!resultData.isSuccess()) {
            return BaseResultDto.error(resultData.getMsg());
        }
        WasabiDepositDto dto = resultData.getData();
        // The withdraw answer is stored as it is, with the issuer's status and order numbers. The
        // operation log (type 18) takes the same status, which later notifications may change.
        CardWithdrawTable table = new CardWithdrawTable();
        BeanUtils.copyProperties(dto, table);
        table.setCardNumber(ucardCardTable.getCardNumber());
        table.setUniqueId(ucardCardTable.getUniqueId());
        table.setAddTime(new Date());
        cardWithdrawRepository.save(table);

        CardOperateTable cardOperateTable = new CardOperateTable();
        cardOperateTable.setUniqueId(ucardCardTable.getUniqueId());
        cardOperateTable.setMerchantOrderNo(dto.getMerchantOrderNo());
        cardOperateTable.setOrderNo(dto.getOrderNo());
        cardOperateTable.setCardNo(ucardCardTable.getCardNo());
        cardOperateTable.setOperateType(18); //卡钱包提币
        cardOperateTable.setOperateUser(entity.getCId());
        cardOperateTable.setStatus(dto.getStatus());
        cardOperateTable.setAddTime(new Date());
        cardOperateRepository.save(cardOperateTable);
        return BaseResultDto.success(table);
    }


    public ResultData<WasabiDepositDto> withdraw(WasabiBalanceEntity entity, WasabiConfig config) throws Exception {
        // Returns the raw ResultData, so both cardWithdraw and createGlobalOrder handle a business
        // failure themselves; only transport or signature problems throw.
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardWithdrawUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {});
            return resultData;
        }catch (Exception e) {
            log.error("卡扣款失败", e);
            throw new ServiceException("卡扣款失败");
        }
    }


    /**
     * 计算手续费
     * @param amount 交易金额
     * @param cardTypeId 卡类型
     * @return 手续费
     */
    public BigDecimal getFee(BigDecimal amount, Integer cardTypeId) {
        // The fee is ceil(amount) × rate / 100, and a card type with no positive rate pays
        // nothing. Rounding up to a whole number happens before the multiplication, so 100.01 is
        // charged like 101, which at 2% gives 2.02. The result keeps the scale of the product
        // rather than being rounded to cents.
        CardTypeDto cardTypeDto = cardTypeMapper.getByCardTypeId(cardTypeId);
        BigDecimal fee = BigDecimal.ZERO;
        if(cardTypeDto.getRechargeFeeRate() != null && cardTypeDto.getRechargeFeeRate().compareTo(BigDecimal.ZERO) > 0) {
            //手续费率转化为百分比
            fee = cardTypeDto.getRechargeFeeRate().divide(new BigDecimal("100"));
        }
        //金额向上取整
        BigDecimal scale = amount.setScale(0, RoundingMode.UP);
        return scale.multiply(fee);
    }


    @Override
    public BaseResultDto<WalletBalanceDto> walletBalance(WalletBalanceEntity entity) throws ServiceException {
        // A customer without a wallet gets balance 0 rather than an error.
        UcardWalletTable table = ucardWalletRepository.getFirstByCId(entity.getCId());
        WalletBalanceDto dto = new WalletBalanceDto();
        if(table == null) {
            dto.setBalance(BigDecimal.ZERO);
        }else{
            BeanUtils.copyProperties(table, dto);
        }
        return BaseResultDto.success(dto);
    }


    @Override
    public ResultWithPagerDto<CardWalletRecordDto> getCardWalletRecordPageList(CardWalletRecordPageEntity entity) throws ServiceException {
        try {
            // The end date is moved forward a day with operationDay before both the count and the
            // page query use it. Pages are fetched only when the count is positive.
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = walletRecordMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (null == count || count <=0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardWalletRecordDto> cardlist = walletRecordMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, cardlist);
        } catch (Exception e) {
            log.error("获取钱包记录分页列表失败", e);
            throw new ServiceException("获取钱包记录分页列表失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto queryDepositOrder(CardRechargeOrderQueryEntity entity) throws Exception {
        // Manual re-sync of one recharge by merchant order number, mirroring the deposit branch of
        // cardTransactionNotify. A recharge already at success is returned as it is, without a
        // remote call.
        try {
            CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(entity.getMerchantOrderNo());
            if (null == table) {
                throw new ServiceException("订单不存在");
            }
            if (StringUtils.isNotEmpty(table.getStatus()) && "success".equals(table.getStatus())) {// 成功状态不再更新
                return BaseResultDto.success(table);
            }
            WasabiTransactionEntity transactionEntity = new WasabiTransactionEntity();
            transactionEntity.setType("deposit");
            transactionEntity.setMerchantOrderNo(entity.getMerchantOrderNo());
            List<WasabiTransactionDto> dtos = getCardTransactionList(transactionEntity);
            if (CollectionUtils.isEmpty(dtos)) {
                return BaseResultDto.success(table);
            }

            // The first deposit transaction for the merchant order number is used, and one without
            // a status leaves the local order unchanged.
            WasabiTransactionDto dto = dtos.get(0);
            if (null == dto || null == dto.getStatus()) {
                return BaseResultDto.success(table);
            }
            // Remote fields replace local ones, except the properties in ISSUER_AMOUNTS, only when
            // the status differs. The wallet part below therefore runs once per status change, not
            // on every re-sync.
            if (!dto.getStatus().equals(table.getStatus())) {
                BeanUtils.copyProperties(dto, table, WasabiTransactionDto.ISSUER_AMOUNTS);
                table.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
                table.setModifyTime(new Date());
                table.setCurrency("USD");
                table.setReceivedCurrency("USD");
                rechargeOrderRepository.save(table);

                UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(entity.getMerchantOrderNo());
                CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
                //更新钱包记录信息
                if (null != recordTable && CardRechargeTypeEnum.WALLET_RECHARGE.getCode().equals(table.getRechargeType())) {
                    if ("success".equals(dto.getStatus())) {
                        recordTable.setStatus(2);
                        //充值成功，发送邮件
                        sendCardRechargeSuccessEmail(userTable, table);
                    } else if ("fail".equals(dto.getStatus())) {
                        //返回钱包金额
                        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());
                        recordTable.setStatus(3);
                        BigDecimal balance = null == walletTable.getBalance() ? new BigDecimal(0) : walletTable.getBalance();
                        walletTable.setBalance(balance.add(table.getAmount()).add(table.getFee()));
                        ucardWalletRepository.save(walletTable);
                        //新增钱包退款记录
                        UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                        walletRecordTable.setWalletId(walletTable.getId());
                        walletRecordTable.setCId(walletTable.getCId());
                        walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                        walletRecordTable.setFee(BigDecimal.ZERO);
                        walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                        walletRecordTable.setOrderNo("-");
                        walletRecordTable.setStatus(2);
                        walletRecordTable.setType(4);
                        walletRecordTable.setAddTime(new Date());
                        ucardWalletRecordRepository.save(walletRecordTable);
                    }
                    recordTable.setModifyTime(new Date());
                    ucardWalletRecordRepository.save(recordTable);
                }
            }
            return BaseResultDto.success(table);
        } catch (ServiceException e) {
            log.error("查询充值订单失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("查询充值订单异常", e);
            throw new ServiceException("查询充值订单失败，请稍后重试");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updatePin(WasabiUpdatePinEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        // Changes a physical card's PIN. The first guards match activation: the card must exist,
        // not be blocked, not be cancelled, and be activated.
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (null == cardTable) {
            throw new ServiceException("卡片不存在");
        }
        if (null != cardTable.getBlocked() && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if (!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        // This guard refuses only a card that is neither freezeType 1 nor settled. For example,
        // 2/processing is refused, while 2/success and 1/processing pass.
        if (!"1".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("当前卡状态不支持修改密码");
        }
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getUpdatePinUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUpdatePinDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUpdatePinDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiUpdatePinDto dto = resultData.getData();
            CardOperateTable table = new CardOperateTable();
            table.setCardNo(entity.getCardNo());
            table.setMerchantOrderNo(entity.getMerchantOrderNo());
            table.setOperateUser(entity.getCId());
            table.setAddTime(new Date());
            table.setStatus(dto.getStatus());
            table.setOperateType(16);
            table.setOrderNo(dto.getOrderNo());
            table.setUniqueId(cardTable.getUniqueId());
            cardOperateRepository.save(table);

            CardPasswordResetTable passwordResetTable = new CardPasswordResetTable();
            passwordResetTable.setCardNo(entity.getCardNo());
            passwordResetTable.setAddTime(new Date());
            passwordResetTable.setUniqueId(cardTable.getUniqueId());
            // The new PIN is kept on the reset record, so the update_pin notification can copy it
            // onto the card once the issuer confirms. A success in the immediate answer copies it
            // at once.
            passwordResetTable.setPassword(entity.getPin());// 新密码
            passwordResetTable.setMerchantOrderNo(entity.getMerchantOrderNo());
            passwordResetTable.setStatus(dto.getStatus());

            passwordResetRepository.save(passwordResetTable);
            if ("success".equals(dto.getStatus())) {
                cardTable.setPin(entity.getPin());
                cardTable.setModifyTime(new Date());
                cardRepository.save(cardTable);
                //发送修改密码成功的邮件信息
                CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
                sendCardUpdatePasswordSuccessEmail(userTable, cardTable.getCardNumber());
            }
            // The success result carries the issuer's status string, so a caller can tell a PIN
            // applied now from one still pending.
            return BaseResultDto.success(dto.getStatus());
        } catch (Exception e) {
            log.error("更新实体卡PIN失败", e);
            throw new ServiceException("更新实体卡PIN失败");
        }
    }


    @Override
    public List<WasabiTransactionDto> getCardTransactionList(WasabiTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
         // Always asks for the first page of 10. Callers take element 0 and expect the type and
         // merchant order number filters to leave the one matching transaction first. A business
         // failure throws, and a total of 0 gives an empty list.
         entity.setPageNum(1L);
         entity.setPageSize(10L);
         TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardTransactionUrl(), JSON.toJSONString(entity), config);
         verifySignature(result, config.getWsbPublicKey());
         ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
         if (!resultData.isSuccess()) {
             throw new ServiceException(resultData.getMsg());
         }
         JSONObject data = JSON.parseObject(resultData.getData().toString());
         Integer total = data.getInteger("total");
         if (null == total || total <= 0) {
             return Collections.emptyList();
         }
         JSONArray records = data.getJSONArray("records");
         List<WasabiTransactionDto> dtos = records.toJavaList(WasabiTransactionDto.class);
         return dtos;
    }


    @Override
    public BaseResultDto<List<WasabiAuthTransactionDto>> getAuthTransactionList(WasabiAuthTransactionEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            // Paging comes from the entity as the caller set it. An empty result throws inside the
            // try, so the caller sees the same generic failure as for a transport error.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardAuthTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            if (null == total || total <= 0) {
                throw new ServiceException("数据不存在");
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiAuthTransactionDto> dtos = records.toJavaList(WasabiAuthTransactionDto.class);
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取卡授权交易记录列表失败", e);
            throw new ServiceException("获取卡授权交易记录列表失败");
        }
    }


    @Override
    public List<WasabiThird3dsTransactionDto> getThird3dsTransactionList(WasabiThird3dsTransactionEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            // First page of 10, as with the other transaction lookups. Any record with a value has
            // it decrypted with the merchant private key before returning.
            entity.setPageNum(1L);
            entity.setPageSize(10L);
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getThird3dsTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            if (null == total || total <= 0) {
                return Collections.emptyList();
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiThird3dsTransactionDto> dtos = records.toJavaList(WasabiThird3dsTransactionDto.class);
            if (CollectionUtils.isNotEmpty(dtos)) {
                for (WasabiThird3dsTransactionDto dto : dtos) {
                    if (StringUtils.isNotEmpty(dto.getValues())) {
                        dto.setValues(RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey()));
                    }
                }
            }
            return dtos;
        } catch (Exception e) {
            log.error("获取卡3ds交易记录失败", e);
            throw new ServiceException("获取卡3ds交易记录失败");
        }
    }


    @Override
    public BaseResultDto<List<WasabiOccupationsDto>> getOccupationList() throws ServiceException {
        try {
            // Read from the local table that updateOccupationList fills, so no remote call happens
            // here.
            List<UcardOccupationsTable> tables = occupationsRepository.findAll();
            List<WasabiOccupationsDto> dtos = tables.stream().map(wasabiDto -> {
                WasabiOccupationsDto dto = new WasabiOccupationsDto();
                BeanUtils.copyProperties(wasabiDto, dto);
                return dto;
            }).collect(Collectors.toList());
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取职业信息列表失败", e);
            throw new ServiceException("获取职业信息列表失败");
        }
    }


    @Override
    public void updateOccupationList() throws ServiceException {
        // 删除所有的职业信息，准备接收新的列表
        cardOccupationsMapper.deleteAll();
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderOccupationsUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiOccupationsDto>> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<List<WasabiOccupationsDto>>>() {
                    });
            if (!resultData.isSuccess()) {
                throw ServiceException.exception(resultData.getMsg());
            }
            Date now = new Date();
            List<WasabiOccupationsDto> dtos = resultData.getData();
            // Duplicates by occupation code collapse to the first one seen, e.g. two entries with
            // code A01 give one row holding the first entry's fields.
            Map<String, WasabiOccupationsDto> uniqueMap = dtos.stream()
                    .collect(Collectors.toMap(
                            WasabiOccupationsDto::getOccupationCode,
                            dto -> dto,
                            (existing, replacement) -> existing
                    ));
            List<UcardOccupationsTable> tables = uniqueMap.values().stream().map(wasabiDto -> {
                UcardOccupationsTable dto = new UcardOccupationsTable();
                BeanUtils.copyProperties(wasabiDto, dto);
                dto.setAddTime(now);
                return dto;
            }).collect(Collectors.toList());
            List<List<UcardOccupationsTable>> lists = ListSplitUtil.split(tables);
            for (List<UcardOccupationsTable> list : lists) {
                cardOccupationsMapper.batchSave(list);
            }
        } catch (Exception e) {
            log.error("更新职业信息列表失败", e);
            throw new ServiceException("更新职业信息列表失败");
        }
    }


    /**
     * Returns the raw ResultData, so createHolderAndOpenCard can turn a business failure into a
     * rejected holder and a refund; only transport or signature problems throw.
     */
    public ResultData<WasabiUserDto> createHolderV2(WasabiUserEntity entity, WasabiConfig config) throws Exception {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderCreateV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUserDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUserDto>>() {
            });
            return resultData;
        } catch (Exception e) {
            log.error("创建持卡人V2失败", e);
            throw new ServiceException("创建持卡人V2失败");
        }
    }


    @Override
    public ResultData<WasabiUserDto> updateHolderV2(WasabiUserEntity entity, WasabiConfig config) throws ServiceException {
        // Same as createHolderV2, but it posts to the update path. The caller has already cleared
        // the merchant order number and set the holderId.
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() +
                    config.getHolderUpdateV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUserDto> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<WasabiUserDto>>() {
                    }
            );
            return resultData;
        } catch (Exception e) {
            log.error("修改持卡人 V2失败", e);
            throw new ServiceException("修改持卡人 V2失败");
        }
    }


    /**
     * 根据回调的type不同，处理的逻辑也不同
     * - create: 创卡，失败则走退款；成功则新增卡信息到卡信息表，并发送开卡成功邮件
     * - deposit：充值
     * - cancel：注销，如果交易成功 修改卡状态
     * - Freeze / UnFreeze：冻结 / 解冻
     * - withdraw: 提现
     * - update_pin: 修改密码
     * - blocked: 异常状态 冻结
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardTransactionNotify(WasabiTransactionDto dto) throws Exception {
        // The switch compares the exact type string, so unmatched types, other capitalisations
        // included, change nothing. Each case matches its local row by merchant order number or
        // card number.
        switch (dto.getType()){
            case "create":
                // A create notification is ignored when its status equals the stored one, which
                // makes a repeated notification harmless.
                CardApplyTable applyTable = cardApplyRepository.getByMerchantOrderNo(dto.getMerchantOrderNo());
                if (null == applyTable) throw new ServiceException("卡片不存在");
                if(!applyTable.getStatus().equals(dto.getStatus())){
                    // Status and the other fields come from the notification, except the
                    // properties in ISSUER_AMOUNTS, and are saved before the card check below.
                    BeanUtils.copyProperties(dto,applyTable, WasabiTransactionDto.ISSUER_AMOUNTS);
                    cardApplyRepository.save(applyTable);
                    UcardCardTable cardTable =  cardRepository.getByCardNo(dto.getCardNo());
                    // If a card row already exists for this card, the case ends here, so a card
                    // made by queryApplyProgress is not created or mailed twice.
                    if(cardTable!=null){
                        return ;
                    }
                    if("success".equals(dto.getStatus())){
                        saveCardNumberStatus(applyTable.getCardNumber(), 3);
                        cardTable = new UcardCardTable();
                        BeanUtils.copyProperties(applyTable,cardTable);
                        cardTable.setId(null);
                        cardTable.setStatus("unactivate");
                        cardTable.setType(dto.getType());
                        cardTable.setSubType(dto.getSubType());
                        cardTable.setTransactionTime(dto.getTransactionTime());
                        cardTable.setFreezeStatus("success");
                        cardTable.setFreezeType("1");
                        cardTable.setAddTime(new Date());
                        cardRepository.save(cardTable);
                        //开卡成功
                        sendOpenCardSuccessEmail(cardTable);
                    }
                    //回调状态为fail，走退款
                    if("fail".equals(applyTable.getStatus())){
                        saveCardNumberStatus(applyTable.getCardNumber(),1);
                        applyTable.setTradeType(2);
                        failure(applyTable);

                    }
                }
                break;
            case "deposit":
                CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                if(table==null){
                    log.error("充值订单不存在-notifyParam : {}", JSON.toJSONString(dto));
                    throw new ServiceException("充值订单不存在");
                }
                // A recharge already at success or fail ignores further notifications.
                if("success".equals(table.getStatus()) || "fail".equals(table.getStatus())){
                    return;
                }
                UcardCardTable cardTable = cardRepository.getByCardNo(dto.getCardNo());
                // Any deposit for a card that is not yet active marks the card success. A card
                // whose activation top-up was still processing becomes active this way.
                if(cardTable!=null && !"success".equals(cardTable.getStatus())){
                    cardTable.setStatus("success");
                    cardTable.setType(dto.getType());
                    cardRepository.save(cardTable);
                }
                // As in queryDepositOrder, the order changes only when the status differs, with
                // the ISSUER_AMOUNTS properties kept local.
                if(!table.getStatus().equals(dto.getStatus())){
                    BeanUtils.copyProperties(dto,table, WasabiTransactionDto.ISSUER_AMOUNTS);
                    table.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
                    table.setModifyTime(new Date());
                    table.setCurrency("USD");
                    table.setReceivedCurrency("USD");
                    rechargeOrderRepository.save(table);
                    UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(dto.getMerchantOrderNo());
                    CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
                    // Only a recharge paid from the wallet has a wallet record to settle.
                    if(recordTable!=null && CardRechargeTypeEnum.WALLET_RECHARGE.getCode().equals(table.getRechargeType())){
                        if("success".equals(dto.getStatus())){
                            //充值成功
                            recordTable.setStatus(2);
                            sendCardRechargeSuccessEmail(userTable,table);
                        }else if("fail".equals(dto.getStatus())){
                            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());
                            recordTable.setStatus(3);
                            BigDecimal balance = (null == walletTable.getBalance() ? new BigDecimal("0") : walletTable.getBalance());
                            walletTable.setBalance(balance.add(table.getAmount()).add(table.getFee()));
                            ucardWalletRepository.save(walletTable);
                            UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                            walletRecordTable.setWalletId(walletTable.getId());
                            walletRecordTable.setCId(walletTable.getCId());
                            walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                            walletRecordTable.setFee(BigDecimal.ZERO);
                            walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                            walletRecordTable.setOrderNo("-");
                            walletRecordTable.setStatus(2);
                            walletRecordTable.setType(4);
                            walletRecordTable.setAddTime(new Date());
                            ucardWalletRecordRepository.save(walletRecordTable);
                        }
                        recordTable.setModifyTime(new Date());
                        ucardWalletRecordRepository.save(recordTable);
                    }
                }
                break;
            case "cancel":
                // Only a successful cancel changes anything: the card's cardStatus and the
                // application's status both become cancel. cardCancel had stored only the issuer's
                // immediate answer in cancelStatus.
                if("success".equals(dto.getStatus())){
                    UcardCardTable cancelCard = cardRepository.findByCardNo(dto.getCardNo());
                    if(cancelCard!=null){
                        cancelCard.setCardStatus("cancel");
                        cancelCard.setSubType(dto.getSubType());
                        cancelCard.setType(dto.getType());
                        cancelCard.setRemark(dto.getRemark());
                        cancelCard.setTransactionTime(dto.getTransactionTime());
                        cancelCard.setModifyTime(new Date());
                        cardRepository.save(cancelCard);
                    }
                    CardApplyTable apply = cardApplyRepository.getByCardNo(dto.getCardNo());
                    if(apply!=null){
                        apply.setStatus("cancel");
                        apply.setType(dto.getType());
                        apply.setSubType(dto.getSubType());
                        apply.setRemark(dto.getRemark());
                        apply.setModifyTime(new Date());
                        cardApplyRepository.save(apply);
                    }

                }
                break;
            case "Freeze":
                // A card already settled frozen (2/success) throws, so a repeated Freeze
                // notification is refused rather than ignored.
                UcardCardTable card = cardRepository.findByCardNo(dto.getCardNo());
                if(card==null){
                    throw new ServiceException("卡不存在");
                }
                if("2".equals(card.getFreezeType()) && "success".equals(card.getFreezeStatus())){
                    throw new ServiceException("卡已冻结");
                }
                // The card changes only when the notified status differs from freezeStatus. A
                // failed freeze puts the card back to settled unfrozen, and the log row from
                // cardFreeze takes the new status.
                if(!card.getFreezeStatus().equals(dto.getStatus())){
                    //冻结失败时保持未冻结状态
                    if("fail".equals(dto.getStatus())){
                        card.setFreezeType("1");
                        card.setFreezeStatus("success");
                    }else{
                        card.setFreezeType("2");
                        card.setFreezeStatus(dto.getStatus());
                    }
                    card.setType(dto.getType());
                    card.setRemark(dto.getRemark());
                    card.setTransactionTime(dto.getTransactionTime());
                    card.setModifyTime(new Date());
                    cardRepository.save(card);
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(operateTable!=null){
                        operateTable.setStatus(dto.getStatus());
                        cardOperateRepository.save(operateTable);
                    }
                }
                break;
            case "UnFreeze":
                // Mirror of the Freeze case. A card already settled unfrozen (1/success) throws,
                // and a failed unfreeze puts the card back to settled frozen.
                UcardCardTable cardTable1 = cardRepository.findByCardNo(dto.getCardNo());
                if(cardTable1==null){
                    throw new ServiceException("卡不存在");
                }
                if("1".equals(cardTable1.getFreezeType())&& "success".equals(cardTable1.getFreezeStatus())){
                    throw new ServiceException("卡已冻结");
                }
                if(!cardTable1.getFreezeStatus().equals(dto.getStatus())){
                    //解冻失败时保持冻结状态
                    if("fail".equals(dto.getStatus())){
                        cardTable1.setFreezeType("2");
                        cardTable1.setFreezeStatus("success");
                    }else{
                        cardTable1.setFreezeType("1");
                        cardTable1.setFreezeStatus(dto.getStatus());
                    }
                    cardTable1.setType(dto.getType());
                    cardTable1.setRemark(dto.getRemark());
                    cardTable1.setTransactionTime(dto.getTransactionTime());
                    cardTable1.setModifyTime(new Date());
                    cardRepository.save(cardTable1);
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(operateTable!=null){
                        operateTable.setStatus(dto.getStatus());
                        cardOperateRepository.save(operateTable);
                    }
                }
                break;
            //提现
            case "withdraw":
                // Matched in the transaction order table by merchant order number, where
                // createGlobalOrder stores its card debit. Every notification property is copied
                // when the status changes.
                CardTransacOrderTable transacOrderTable = cardTransacOrderRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                if(transacOrderTable==null){
                    throw new ServiceException("交易不存在");
                }
                if(!transacOrderTable.getStatus().equals(dto.getStatus())){
                    BeanUtils.copyProperties(dto,transacOrderTable);
                    transacOrderTable.setModifyTime(new Date());
                    cardTransacOrderRepository.save(transacOrderTable);
                    CardOperateTable cardOperateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(cardOperateTable!=null){
                        cardOperateTable.setStatus(dto.getStatus());
                        cardOperateTable.setModifyTime(new Date());
                        cardOperateRepository.save(cardOperateTable);
                    }

                }
                break;
            // 修改密码
            case "update_pin":
                // The update_pin case applies the PIN saved on the reset record once the issuer
                // reports success, updates the log row, and mails the card owner.
                UcardCardTable ucardCardTable = cardRepository.findByCardNo(dto.getCardNo());
                if(ucardCardTable==null){
                    throw new ServiceException("卡不存在");
                }
                CardPasswordResetTable cardPasswordResetTable = passwordResetRepository.findFirstByMerchantOrderNo(dto.getMerchantOrderNo());
                if(cardPasswordResetTable == null){
                    throw new ServiceException("卡密码修改记录不存在");
                }
                if(!cardPasswordResetTable.getStatus().equals(dto.getStatus())){
                    cardPasswordResetTable.setStatus(dto.getStatus());
                    cardPasswordResetTable.setModifyTime(new Date());
                    passwordResetRepository.save(cardPasswordResetTable);

                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(operateTable!=null){
                        operateTable.setStatus(dto.getStatus());
                        operateTable.setModifyTime(new Date());
                        cardOperateRepository.save(operateTable);
                    }
                    if("success".equals(dto.getStatus())){
                        ucardCardTable.setPin(cardPasswordResetTable.getPassword());
                        ucardCardTable.setType(dto.getType());
                        ucardCardTable.setModifyTime(new Date());
                        cardRepository.save(ucardCardTable);
                        CardMerchantUserTable cardMerchantUserTable = merchantUsereRepository.getByUniqueId(ucardCardTable.getUniqueId());
                        sendCardUpdatePasswordSuccessEmail(cardMerchantUserTable,ucardCardTable.getCardNumber());
                    }
                }
                break;
            //异常状态 冻结
            case "blocked":
                // Only a successful blocked notification sets blocked true, which every card
                // operation checks first. Other statuses leave the card as it is.
                UcardCardTable cardTable3 = cardRepository.findByCardNo(dto.getCardNo());
                if(cardTable3==null){
                    throw new ServiceException("卡不存在");
                }
                if("success".equals(dto.getStatus())){
                    cardTable3.setBlocked(true);
                    cardTable3.setType(dto.getType());
                    cardTable3.setModifyTime(new Date());
                    cardRepository.save(cardTable3);
                }
                break;
        }

    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardAuthTransactionNotify(WasabiAuthTransactionDto dto) throws ServiceException {
        // Upserts an authorization by card number and trade number, so repeated notifications
        // update one row. queryOrderInfo skips trade numbers already stored here.
        CardTransacOrderTable table = cardTransacOrderRepository.findByCardNoAndTradeNo(dto.getCardNo(),dto.getTradeNo());
        if (table==null){
            table = new CardTransacOrderTable();
            table.setAddTime(new Date());
        }else{
            table.setModifyTime(new Date());
        }
        BeanUtils.copyProperties(dto,table);
        cardTransacOrderRepository.save(table);
    }


    @Override
    public void cardFeePatchNotify(WasabiFeePatchNotifyDto dto) throws ServiceException {
        // Each notification inserts a new fee row with deduction status "1"; nothing in this
        // method looks for an existing row first.
        CardAuthorizationFeeTable table = new CardAuthorizationFeeTable();
        BeanUtils.copyProperties(dto,table);
        table.setDeductionStatus("1");
        authorizationFeeRepository.save(table);
    }


    //3DS 回调：激活码解密后保存到卡信息
    @Override
    public void card3dsNotify(WasabiThird3dsTransactionDto dto) throws ServiceException {
        // Only activation_code changes state: the encrypted value is decrypted with the merchant
        // private key and saved as the card's active code. OTP and auth_url notifications are
        // accepted and dropped, and an unknown card throws.
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.findByCardNo(dto.getCardNo());
        if(cardTable==null){
            throw new ServiceException("卡不存在");
        }
        switch (dto.getType()){
            case "activation_code":
                if(StringUtils.isNotEmpty(dto.getValues())){
                    String result = RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey());
                    dto.setValues(result);
                    cardTable.setActiveCode(dto.getValues());
                    cardTable.setModifyTime(new Date());
                    cardRepository.save(cardTable);
                }
                break;
            case "third_3ds_otp":
                break;
            case "auth_url":
                break;
        }
    }



    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardHolderNotify(WasabiHolderQueryDto dto) throws ServiceException {
        try {
            // 获取申请表是否存在MerchantOrderNo
            CardApplyTable applyTable = cardApplyRepository.findFirstByHolderMerchantOrderNoOrderByAddTimeDesc(dto.getMerchantOrderNo());
            if (null == applyTable) throw new ServiceException("持卡人不存在");
            // 持卡人状态是否变化
            if (!applyTable.getHolderStatus().equals(dto.getStatus())) {
                // 更新持卡人信息
                applyTable.setHolderId(dto.getHolderId());
                applyTable.setHolderStatus(dto.getStatus());
                applyTable.setHolderDescription(dto.getDescription());
                cardApplyRepository.save(applyTable);
                // 发送mq
                mqSendService.send("WASABICARD_CARD_APPLY_PROGRESS", JSON.toJSONString(applyTable), 3 * 60 * 1000);
            }
        } catch (Exception e) {
            log.error("持卡人通知回调失败", e);
            throw new ServiceException("持卡人通知回调失败");
        }
    }



    @Override
    @Transactional(rollbackFor = Exception.class)
    public void physicalCardNotify(WasabiPhysicalCardNotifyDto dto) throws ServiceException {
        try {
            UcardCardTable table = cardRepository.findByCardNo(dto.getCardNo());
            if (table == null) throw new ServiceException("卡片不存在");
            // Activation result for a physical card. An active card throws, and an equal status is
            // ignored.
            if ("success".equals(table.getStatus())) throw new ServiceException("卡片已激活");
            if (table.getStatus().equals(dto.getStatus())) return;
            //未激活成功时同步卡激活表数据
            if(!"success".equals(dto.getStatus())){
                CardActivateTable cardActivateTable = cardActivateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                cardActivateTable.setStatus(dto.getStatus());
                cardActivateTable.setRemark(dto.getRemark());
                cardActivateTable.setDescription(dto.getDescription());
                cardActivateTable.setModifyTime(new Date());
                cardActivateRepository.save(cardActivateTable);
                return ;
            }
            // 激活成功，发送mq刷新卡信息
            mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table), 1 * 60 * 1000);
            return ;
        } catch (Exception e) {
            log.error("卡片激活结果通知回调失败", e);
            throw new ServiceException("卡片激活结果通知回调失败");
        }
    }



    @Override
    public void expressRemittanceTransactionNotify(WasabiTransactionTransferDto dto) throws ServiceException {
        try {
            //查询订单
            CardGlobalOrderTable table = cardGlobalOrderRepository.findByOrderNo(dto.getOrderNo());
            if (table == null) {
                throw new ServiceException("订单不存在: {}", new Object[]{dto.getOrderNo()});
            }
            if (table.getStatus().equals("success")) {
                return;
            }
            //更新状态
            if (!table.getStatus().equals(dto.getStatus())) {
                table.setStatus(dto.getStatus());
                cardGlobalOrderRepository.save(table);
            }
            if (!table.getComplianceStatus().equals(dto.getComplianceStatus())) {
                table.setComplianceStatus(dto.getComplianceStatus());
                cardGlobalOrderRepository.save(table);
            }

            // pending_check stores each requested RFI field and rebuilds its select options, so
            // the customer can answer through supplementaryData and queryGlobalOrderList can show
            // the questions.
            if ("pending_check".equals(dto.getComplianceStatus())) {
                //需要额外校验的参数
                if (CollectionUtils.isNotEmpty(dto.getRfiInfos())) {
                    for (WasabiRfiInfosDto rfiInfosDto : dto.getRfiInfos()) {

                        // Existing RFI rows, matched by order number and RFI id, are updated in
                        // place, and new ones are created.
                        CardGlobalOrderDataTable orderDataTable = cardGlobalOrderDataRepository
                                .findByOrderNoAndRfiId(rfiInfosDto.getOrderNo(), rfiInfosDto.getRfiId());
                        if (orderDataTable == null) {
                            orderDataTable = new CardGlobalOrderDataTable();
                        }

                        WasabiRfiFieldInfoDto rfiFieldInfo = rfiInfosDto.getRfiFieldInfo();
                        BeanUtils.copyProperties(rfiInfosDto, orderDataTable);
                        BeanUtils.copyProperties(rfiFieldInfo, orderDataTable);
                        cardGlobalOrderDataRepository.save(orderDataTable);
                        List<WasabiMethodDto> selectValues = rfiFieldInfo.getSelectValues();
                        if (CollectionUtils.isNotEmpty(selectValues)) {
                            //先清空
                            orderDataAvailableRepository.deleteAllByOrderNoAndRfiId(
                                    rfiInfosDto.getOrderNo(), rfiInfosDto.getRfiId());
                            for (WasabiMethodDto selectValue : selectValues) {
                                CardGlobalOrderDataAvailableTable availableTable =
                                        new CardGlobalOrderDataAvailableTable();
                                availableTable.setOrderNo(rfiInfosDto.getOrderNo());
                                availableTable.setRfiId(rfiInfosDto.getRfiId());
                                availableTable.setValueId(selectValue.getValueId());
                                availableTable.setValue(selectValue.getValue());

                                orderDataAvailableRepository.save(availableTable);
                            }
                        }
                    }
                }

            }

            if (dto.getStatus().equals("success") || dto.getStatus().equals("fail")) {
            }
        } catch (Exception e) {
            log.error("速汇交易通知回调失败", e);
            throw new ServiceException("速汇交易通知回调失败");
        }

    }



    @Override
    @Transactional(rollbackFor = Exception.class)
    public void activateCallback(UcardCardTable table) throws Exception {
        // Finishes activation for a card in processing. The issuer status decides what happens:
        // Normal completes it, cancel and blocked are mirrored onto the card, and any other status
        // leaves the card as it is.
        log.info(String.format("WASABICARD_CARD_ACTIVATE_QUERY,cardNo:%s", table.getCardNo()));
        // the queued copy may be older than the card: a refresh may have activated it since
        table = cardRepository.findByCardNo(table.getCardNo());
        if ("success".equals(table.getStatus())) {
            return;
        }
        //获取卡信息
        WasabiCardInfoEntity infoEntity = new WasabiCardInfoEntity();
        infoEntity.setCardNo(table.getCardNo());
        WasabiCardInfoDto cardInfo = getCardInfo(infoEntity);
        if (cardInfo == null) {
            return;
        }

        if ("Normal".equals(cardInfo.getStatus())) {
            //激活完成
            //获取敏感数据
            WasabiBalanceInfoEntity balanceInfoEntity = new WasabiBalanceInfoEntity();
            balanceInfoEntity.setCardNo(cardInfo.getCardNo());
            // The sensitive data arrives already decrypted by getCardSensitive, and is saved onto
            // the card together with the issuer's blocked flag and remark.
            WasabiCardSensitiveDto cardSensitiveDto = getCardSensitive(balanceInfoEntity);

            //更新卡信息
            String cvv = cardSensitiveDto.getCvv();
            String expireDate = cardSensitiveDto.getExpireDate();
            String cardNumber = cardSensitiveDto.getCardNumber();
            String activateUrl = cardSensitiveDto.getActivateUrl();

            table.setCardNumber(cardNumber);
            table.setActivateUrl(activateUrl);
            table.setCvv(cvv);
            table.setExpireDate(expireDate);
            table.setBlocked(cardInfo.getBlocked());
            table.setRemark(cardInfo.getRemark());
            table.setModifyTime(new Date());
            cardRepository.save(table);

            // An empty cvv means the sensitive data is not ready yet. The card is re-queued for a
            // refresh and stays in processing.
            if (StringUtils.isEmpty(cvv)) {
                mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
                return;
            }
            //更新激活记录
            CardActivateTable cardActivateTable = cardActivateRepository.findByMerchantOrderNo(table.getMerchantOrderNo());

            // The activation record from activeCard, found by the card's merchant order number, is
            // marked success once.
            if (cardActivateTable != null && !"success".equals(cardActivateTable.getStatus())) {
                cardActivateTable.setStatus("success");
                cardActivateTable.setModifyTime(new Date());
                cardActivateRepository.save(cardActivateTable);
            }

            //根据激活记录创建第一笔充值记录
            CardRechargeOrderTable rechargeOrderTable =
                    rechargeOrderRepository.getFirstByCardNoAndRechargeType(table.getCardNo(), CardRechargeTypeEnum.RECHARGE.getCode());
            // The default recharge happens once per card. An existing RECHARGE-type order skips
            // it, and the card then waits for the deposit notification or rechargeDefaultAmount to
            // mark it success.
            if (rechargeOrderTable == null) {
                SysConfigTable sysConfigTable = sysConfigService.getByCode("WASABI_CARD_RECHARGE_AMOUNT");
                if (sysConfigTable == null) {
                    throw ServiceException.exception("system_error");
                }

                WasabiConfig config = getWasabiConfig();
                //充值
                WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
                depositEntity.setCardNo(table.getCardNo());
                depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
                depositEntity.setAmount(new BigDecimal(sysConfigTable.getValue()));
                TwoTuple<String, String> result = WasabiCommonUtil.post(
                        config.getApiUrl() + config.getCardDepositUrl(), JSON.toJSONString(depositEntity),
                        config
                );

                verifySignature(result, config.getWsbPublicKey());

                ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(),
                        new TypeReference<ResultData<WasabiDepositDto>>() {
                        });

                // A failed default recharge is logged and returns. The card stays in processing,
                // and the next scheduled pass tries again.
                if (!resultData.isSuccess()) {
                    log.error("WASABICARD_CARD_ACTIVATE_QUERY ：充值默认金额异常！");
                    return;
                }
                WasabiDepositDto depositDto = resultData.getData();
                //入账
                CardRechargeOrderTable orderTable = new CardRechargeOrderTable();
                BeanUtils.copyProperties(depositDto, orderTable);
                orderTable.setFee(BigDecimal.ZERO);
                orderTable.setApproveStatus(2);
                orderTable.setUniqueId(table.getUniqueId());
                orderTable.setTransactionTime(DateUtil.formatTimestamp(depositDto.getTransactionTime()));
                orderTable.setCurrency("USD");
                orderTable.setReceivedCurrency("USD");
                orderTable.setAddTime(new Date());
                orderTable.setRechargeType(CardRechargeTypeEnum.RECHARGE.getCode());
                orderTable.setCardNumber(table.getCardNumber());
                rechargeOrderRepository.save(orderTable);
                // 添加第一笔卡操作记录
                CardOperateTable cardOperateTable = new CardOperateTable();
                cardOperateTable.setCardNo(table.getCardNo());
                cardOperateTable.setOperateUser(null);
                cardOperateTable.setOperateType(9);
                cardOperateTable.setStatus("success");
                cardOperateTable.setAddTime(new Date());
                cardOperateTable.setUniqueId(table.getUniqueId());
                cardOperateRepository.save(cardOperateTable);

                // The card turns success only when the deposit reports success at once. A
                // processing deposit is finished by the deposit notification, which marks the card
                // success.
                if ("success".equals(orderTable.getStatus())) {

                    // 更新卡信息
                    table.setStatus("success");
                    table.setModifyTime(new Date());
                    cardRepository.save(table);

                    // 发送操作结果邮件
                    this.sendActivateCardSuccessEmail(table);
                }
            }
        } else if ("cancel".equals(cardInfo.getStatus())) {
            if (!"cancel".equals(table.getCardStatus())) {
                table.setCardStatus("cancel");
                cardRepository.save(table);
            }

        } else if ("blocked".equals(cardInfo.getStatus())) {
            //封禁の卡
            if (!table.getBlocked()) {
                table.setBlocked(true);
                cardRepository.save(table);
            }
        }

    }


    @Override
    public BaseResultDto refreshCardInfo(CardInfoRefreshEntity entity) throws ServiceException {
        // Refreshes one card's state from the issuer. A card that is still activating is handed to
        // the refresh queue instead of being read now.
        UcardCardTable table = cardRepository.getFirstById(entity.getId());
        if (table == null) {
            return BaseResultDto.error("The card information does not exist");
        }
        //需要放到队列里面
        if ("wait_process".equals(table.getStatus()) || "processing".equals(table.getStatus())) {
            mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
            return BaseResultDto.success();
        }

        //获取卡信息
        WasabiCardInfoEntity infoEntity = new WasabiCardInfoEntity();
        infoEntity.setCardNo(table.getCardNo());
        WasabiCardInfoDto cardInfo = getCardInfo(infoEntity);
        if (cardInfo == null) {
            return BaseResultDto.success();
        }
        //冻结 解冻状态 正常 终止 状态
        String status = cardInfo.getStatus();

        // Normal only re-queues a refresh while the cvv is missing and leaves the freeze fields as
        // they are. Freeze gives 2/success, Freezing 2/processing, UnFreezing 1/processing, cancel
        // sets cardStatus cancel, and blocked sets blocked true. A row is saved only when a value
        // differs.
        if ("Normal".equals(status)) {
            if (StringUtils.isEmpty(table.getCvv())) {
                mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
            }
        } else if ("Freeze".equals(status)) {
            if (!"2".equals(table.getFreezeType()) || !"success".equals(table.getFreezeStatus())) {
                table.setFreezeType("2");
                table.setFreezeStatus("success");
                cardRepository.save(table);
            }
        } else if ("Freezing".equals(status)) {
            if (!"2".equals(table.getFreezeType())
                    || !"processing".equals(table.getFreezeStatus())) {
                table.setFreezeType("2");
                table.setFreezeStatus("processing");
                cardRepository.save(table);
            }
        } else if ("UnFreezing".equals(status)) {
            if (!"1".equals(table.getFreezeType())
                    || !"processing".equals(table.getFreezeStatus())) {
                table.setFreezeType("1");
                table.setFreezeStatus("processing");
                cardRepository.save(table);
            }
        } else if ("cancel".equals(status)) {
            if (!"cancel".equals(table.getCardStatus())) {
                table.setCardStatus("cancel");
                cardRepository.save(table);
            }

        } else if ("blocked".equals(status)) {
            //封禁の卡
            if (!table.getBlocked()) {
                table.setBlocked(true);
                cardRepository.save(table);
            }
        }

        return BaseResultDto.success();
    }


    /**
     * <p>
     * 查询 3ds 信息 激活码
     *
     * @param entity entity
     */
    @Override
    public BaseResultDto<WasabiThird3dsTransactionDto> getActivationCode(WasabiThird3dsTransactionEntity entity)
            throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            entity.setPageNum(1L);
            entity.setPageSize(10L);
            // The type is forced to activation_code with the first page of 10, and only the first
            // record is decrypted and returned.
            entity.setType("activation_code");
            TwoTuple<String, String> result = WasabiCommonUtil.post(
                    config.getApiUrl() + config.getThird3dsTransactionUrl(), JSON.toJSONString(entity),
                    config
            );

            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            // An empty total returns an error result. sendOpenCardSuccessEmail reads that as no
            // data, and its null access then falls into that method's catch block.
            if (total == null || total <= 0) {
                return BaseResultDto.error("未查询到数据");
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiThird3dsTransactionDto> dtos = records.toJavaList(WasabiThird3dsTransactionDto.class);
            WasabiThird3dsTransactionDto dto = null;
            if (CollectionUtils.isNotEmpty(dtos)) {
                dto = dtos.get(0);
                if (StringUtils.isNotEmpty(dto.getValues())) {
                    dto.setValues(RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey()));
                }
            }
            // The operation log (type 7) needs the card to exist locally by cardNo; the
            // activation-code mail calls this with a null cId as operator.
            UcardCardTable cardTable = cardRepository.getByCardNo(entity.getCardNo());

            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setCardNo(cardTable.getCardNo());
            operateTable.setOperateUser(entity.getCId());
            operateTable.setOperateType(7);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(cardTable.getUniqueId());
            cardOperateRepository.save(operateTable);

            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("查询激活码失败", e);
            throw new ServiceException("查询激活码失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto saveAvailableCurrencies() throws ServiceException {
        //清表
        cardGlobalStatesMapper.deleteAll();
        currenciesMapper.deleteAll();
        currenciesFieldMapper.deleteAll();
        fieldAvailableMapper.deleteAll();
        bankCitiesMapper.deleteAll();

        //查询省份/州列表
        Map<String, String> countryCodeMap = null;
        List<WasabiStatesDto> statesDtos = (List<WasabiStatesDto>) this.getStates().getData();
        if(CollectionUtils.isNotEmpty(statesDtos)){

            //分批入库
            List<List<WasabiStatesDto>> statesLists = ListSplitUtil.split(statesDtos);
            for(List<WasabiStatesDto> statesList : statesLists){
                cardGlobalStatesMapper.batchSave(statesList);
            }

            //countryCodeMap做记录，主要用于接口查询城市时用到its parent Standard code
            countryCodeMap = statesDtos.stream().collect(Collectors.toMap(WasabiStatesDto::getCountryStandardCode, WasabiStatesDto::getCode, (existing, replacement) -> existing));
        }

        //查询支持的币种
        List<WasabiAvailableCurrenciesDto> currenciesDtos = (List<WasabiAvailableCurrenciesDto>) this.getAvailableCurrencies().getData();
        if(CollectionUtils.isEmpty(currenciesDtos)){
            return BaseResultDto.success();
        }

        //根据币种的支持维度进行去重
        List<CardGlobalCurrenciesTable> currenciesTables = currenciesDtos.stream().map(currenciesDto -> {
            CardGlobalCurrenciesTable currenciesTable = new CardGlobalCurrenciesTable();
            BeanUtils.copyProperties(currenciesDto,currenciesTable);

            currenciesTable.setTransferTypeId(currenciesDto.getTransferType().getValueId());
            currenciesTable.setTransferTypeValue(currenciesDto.getTransferType().getValue());
            currenciesTable.setPayoutMethodId(currenciesDto.getPayoutMethod().getValueId());
            currenciesTable.setPayoutMethodValue(currenciesDto.getPayoutMethod().getValue());

            currenciesTable.setAddTime(new Date());

            return currenciesTable;
        }).distinct().collect(Collectors.toList());

        if(CollectionUtils.isNotEmpty(currenciesTables)){
            List<CardGlobalAvailableBankCitiesTable> bankCitiesTables = new ArrayList<>();
            for(CardGlobalCurrenciesTable currenciesTable : currenciesTables){

                //查询用币种需要哪些字段
                WasabiAvailableFieldParamsEntity fieldParamsEntity = new WasabiAvailableFieldParamsEntity();
                fieldParamsEntity.setPayoutCurrency(currenciesTable.getPayoutCurrency());
                fieldParamsEntity.setTransferType(currenciesTable.getTransferTypeId());
                fieldParamsEntity.setPayoutMethod(currenciesTable.getPayoutMethodId());
                WasabiAvailableFieldParamsDto availableFieldParamsDto = this.getAvailableFieldParams(fieldParamsEntity).getData();

                //持久化currenciesTable
                CardGlobalCurrenciesTable currenciesTableResult = currenciesRepository.save(currenciesTable);
                Long currenciesTableId = currenciesTableResult.getId();//其主键id

                List<WasabiFieldParamsDto> fieldParams = availableFieldParamsDto.getFieldParams();
                if(CollectionUtils.isNotEmpty(fieldParams)){
                    fieldParams = fieldParams.stream().distinct().collect(Collectors.toList());
                    for(WasabiFieldParamsDto fieldParamsDto : fieldParams){
                        CardGlobalCurrenciesFieldTable currenciesFieldTable = new CardGlobalCurrenciesFieldTable();
                        BeanUtils.copyProperties(fieldParamsDto,currenciesFieldTable);

                        currenciesFieldTable.setPayoutCurrencyId(currenciesTableId);//字段所属pay currency主键

                        currenciesFieldTable.setAddTime(new Date());

                        //持久化currenciesFieldTable
                        CardGlobalCurrenciesFieldTable currenciesFieldTableResult = currenciesFieldRepository.save(currenciesFieldTable);
                        Long fieldParamsTableId = currenciesFieldTableResult.getId();

                        List<WasabiMethodDto> selectValues = fieldParamsDto.getSelectValues();
                        if(CollectionUtils.isNotEmpty(selectValues)){
                            selectValues = selectValues.stream().distinct().collect(Collectors.toList());
                            List<CardGlobalCurrenciesFieldAvailableTable> fieldAvailableTables = new ArrayList<>();
                            for(WasabiMethodDto selectValue : selectValues){
                                CardGlobalCurrenciesFieldAvailableTable fieldAvailableTable = new CardGlobalCurrenciesFieldAvailableTable();
                                fieldAvailableTable.setFieldId(fieldParamsTableId);//所属字段的主键
                                fieldAvailableTable.setValueId(selectValue.getValueId());
                                fieldAvailableTable.setValue(selectValue.getValue());

                                fieldAvailableTables.add(fieldAvailableTable);
                            }

                            //分批入库
                            if(CollectionUtils.isNotEmpty(fieldAvailableTables)){
                                List<List<CardGlobalCurrenciesFieldAvailableTable>> lists = ListSplitUtil.split(fieldAvailableTables);
                                for(List<CardGlobalCurrenciesFieldAvailableTable> fieldAvailableList : lists){
                                    fieldAvailableMapper.batchSave(fieldAvailableList);
                                }
                            }
                        }
                    }
                }

                //bank cities 若有pay currency与countryCode，再查询
                if(StringUtils.isNotEmpty(currenciesTable.getPayoutCurrency()) && countryCodeMap != null){
                    WasabiAvailableBankCitiesEntity bankCitiesEntity = new WasabiAvailableBankCitiesEntity();
                    bankCitiesEntity.setPayoutCurrency(currenciesTable.getPayoutCurrency());
                    //查询币种所属的国家/地区的城市列表
                    bankCitiesEntity.setParentCodeId(countryCodeMap.get(currenciesTable.getCountry()));
                    List<WasabiMethodDto> data = this.getAvailableBankCities(bankCitiesEntity).getData();
                    if(CollectionUtils.isNotEmpty(data)){
                        for(WasabiMethodDto methodDto : data){
                            CardGlobalAvailableBankCitiesTable bankCitiesTable = new CardGlobalAvailableBankCitiesTable();

                            bankCitiesTable.setPayoutCurrency(bankCitiesEntity.getPayoutCurrency());
                            bankCitiesTable.setParentCodeId(bankCitiesEntity.getParentCodeId());
                            bankCitiesTable.setBankCitiesKey(methodDto.getValueId());
                            bankCitiesTable.setBankCitiesValue(methodDto.getValue());

                            bankCitiesTables.add(bankCitiesTable);
                        }
                    }
                }
            }

            //分批入库
            if(CollectionUtils.isNotEmpty(bankCitiesTables)){
                List<List<CardGlobalAvailableBankCitiesTable>> bankCitiesLists = ListSplitUtil.split(bankCitiesTables);
                for(List<CardGlobalAvailableBankCitiesTable> bankCitiesList : bankCitiesLists){
                    bankCitiesMapper.batchSave(bankCitiesList);
                }
            }
        }

        return BaseResultDto.success();
    }


    /**
     * Standard count-then-page query over the local currency table, skipping the page query when
     * the count is not positive.
     */
    @Override
    public ResultWithPagerDto<WasabiAvailableCurrenciesListDto> getCurrenciesPageList(CardCurrenciesPageListEntity entity) throws ServiceException {
        try{
            Integer count = currenciesMapper.countList(entity);//总数
            PageDto pageDto = PageDto.format(entity,count);//分页json返回格式
            if(count == null || count <= 0){
                return ResultWithPagerDto.success(pageDto);
            }else{
                List<WasabiAvailableCurrenciesListDto> dtos = currenciesMapper.pageList(entity);
                return ResultWithPagerDto.success(pageDto,dtos);
            }
        }catch (Exception e){
            log.error("币种分页列表查询失败",e);
            throw new ServiceException("币种分页列表查询失败");
        }
    }


    @Override
    public BaseResultDto<List<WasabiAvailableCurrenciesListDto>> getCurrenciesDropdown() throws ServiceException {
        List<WasabiAvailableCurrenciesListDto> dtos = new ArrayList<>();
        // Only currencies whose status is online are offered in the dropdown.
        List<CardGlobalCurrenciesTable> tables = currenciesRepository.findAllByStatus("online");
        if(CollectionUtils.isNotEmpty(tables)){
            for(CardGlobalCurrenciesTable table : tables){
                WasabiAvailableCurrenciesListDto dto = new WasabiAvailableCurrenciesListDto();
                BeanUtils.copyProperties(table,dto);
                dtos.add(dto);
            }
        }
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto<List<WasabiFieldDto>> getCurrenciesFieldList(CardCurrenciesFieldListEntity entity) throws ServiceException {
        // Each field gets its option list attached. Fields without options leave availableDtos
        // unset rather than getting an empty list.
        List<WasabiFieldDto> dtos = currenciesFieldMapper.findAllByCurrencies(entity);
        if(CollectionUtils.isNotEmpty(dtos)){
            for(WasabiFieldDto dto : dtos){
                List<CardGlobalCurrenciesFieldAvailableTable> tables = currenciesFieldAvailableRepository.findAllByFieldId(dto.getId());
                if(CollectionUtils.isNotEmpty(tables)){
                    List<WasabiFieldAvailableDto> availableDtos = new ArrayList<>();
                    for(CardGlobalCurrenciesFieldAvailableTable table : tables){
                        WasabiFieldAvailableDto availableDto = new WasabiFieldAvailableDto();
                        BeanUtils.copyProperties(table,availableDto);
                        availableDtos.add(availableDto);
                    }
                    dto.setAvailableDtos(availableDtos);
                }
            }
        }
        return BaseResultDto.success(dtos);
    }


    /**
     * Standard call path without a body, used by saveAvailableCurrencies to get the currency
     * combinations it stores.
     */
    public BaseResultDto<List<WasabiAvailableCurrenciesDto>> getAvailableCurrencies() throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableCurrenciesUrl(), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<List<WasabiAvailableCurrenciesDto>> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<List<WasabiAvailableCurrenciesDto>>>(){});

            if(!resultData.isSuccess()){
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiAvailableCurrenciesDto> dtos = resultData.getData();
            return BaseResultDto.success(dtos);
        }catch (Exception e){
            log.error("全球速汇-查询支持的币种失败",e);
            throw new ServiceException("全球速汇-查询支持的币种失败");
        }
    }


    /**
     * Standard call path with the payout currency, transfer type and payout method as the body;
     * the answer lists the fields a transfer of that combination needs.
     */
    public BaseResultDto<WasabiAvailableFieldParamsDto> getAvailableFieldParams(WasabiAvailableFieldParamsEntity entity) throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableFieldParamsUrl(), JSON.toJSONString(entity), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<WasabiAvailableFieldParamsDto> resultData = JSON.parseObject(result.getSecond(),new TypeReference<ResultData<WasabiAvailableFieldParamsDto>>(){});
            if(!resultData.isSuccess()){
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiAvailableFieldParamsDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        }catch (Exception e){
            log.error("全球速汇-查询币种发送交易需要的字段失败",e);
            throw new ServiceException("全球速汇-查询币种发送交易需要的字段失败");
        }
    }


    /**
     * Standard call path without a body; saveAvailableCurrencies stores the result and derives its
     * country-to-state map from it.
     */
    public BaseResultDto<List<WasabiStatesDto>> getStates() throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getStatesUrl(), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<List<WasabiStatesDto>> resultData = JSON.parseObject(result.getSecond(),new TypeReference<ResultData<List<WasabiStatesDto>>>(){});
            if(!resultData.isSuccess()){
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiStatesDto> dto = resultData.getData();
            return BaseResultDto.success(dto);
        }catch (Exception e){
            log.error("全球速汇-查询省份/州列表失败",e);
            throw new ServiceException("全球速汇-查询省份/州列表失败");
        }
    }


    /**
     * Standard call path with the payout currency and parent code as the body; the answer is a
     * value/label list.
     */
    public BaseResultDto<List<WasabiMethodDto>> getAvailableBankCities(WasabiAvailableBankCitiesEntity entity) throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableBankCitiesUrl(),JSON.toJSONString(entity), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<List<WasabiMethodDto>> resultData = JSON.parseObject(result.getSecond(),new TypeReference<ResultData<List<WasabiMethodDto>>>(){});
            if(!resultData.isSuccess()){
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiMethodDto> dto = resultData.getData();
            return BaseResultDto.success(dto);
        }catch (Exception e){
            log.error("全球速汇-查询银行城市名单失败",e);
            throw new ServiceException("全球速汇-查询银行城市名单失败");
        }
    }


    /**
     * Standard call path without a body; queryExchangeRate keys the returned rates by currency,
     * transfer type, method and country.
     */
    public BaseResultDto<List<WasabiExchangeRateDto>> getExchangeRate() throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getExchangeRateUrl(), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<List<WasabiExchangeRateDto>> resultData = JSON.parseObject(result.getSecond(),new TypeReference<ResultData<List<WasabiExchangeRateDto>>>(){});
            if(!resultData.isSuccess()){
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiExchangeRateDto> dto = resultData.getData();
            return BaseResultDto.success(dto);
        }catch (Exception e){
            log.error("全球速汇-查询法币汇率失败",e);
            throw new ServiceException("全球速汇-查询法币汇率失败");
        }
    }


    public WasabiTransactionTransferDto transactionTransfer(WasabiTransactionTransferEntity entity, WasabiConfig config) throws ServiceException {
        try {
            // Throws on a business failure. That exception is caught by the method's own catch and
            // replaced with the generic text, so the issuer's message reaches only the log.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionTransferUrl(), JSON.toJSONString(entity), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<WasabiTransactionTransferDto> resultData = JSON.parseObject(result.getSecond(),new TypeReference<ResultData<WasabiTransactionTransferDto>>(){});
            if(!resultData.isSuccess()){
                throw new ServiceException(resultData.getMsg());
            }
            WasabiTransactionTransferDto dto = resultData.getData();
            return dto;
        }catch (Exception e){
            log.error("全球速汇-发送交易失败",e);
            throw new ServiceException("全球速汇-发送交易失败");
        }
    }


    public BaseResultDto<WasabiTransactionTransferDto> getTransactionList(WasabiTransactionListEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionListUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());

            // new Feature[0] passes no extra parser features. The data field is parsed into a
            // single transfer DTO.
            ResultData<WasabiTransactionTransferDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionTransferDto>>(){}, new Feature[0]);
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiTransactionTransferDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("全球速汇-交易记录查询失败", e);
            throw new ServiceException("全球速汇-交易记录查询失败");
        }
    }


    public BaseResultDto<WasabiTransactionDetailDto> getTransactionDetail(WasabiTransactionDetailEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionDetailUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());

            ResultData<WasabiTransactionDetailDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionDetailDto>>(){}, new Feature[0]);
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiTransactionDetailDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("全球速汇-交易详情查询失败", e);
            throw new ServiceException("全球速汇-交易详情查询失败");
        }
    }


    public BaseResultDto transactionSubmitRfi(WasabiTransactionSubmitRfiEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            // Raw ResultData without a type argument, because only the success flag matters. A
            // business failure throws and is replaced with the generic message.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getSubmitRfiUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());

            ResultData resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData>(){}, new Feature[0]);
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            }
            return BaseResultDto.success();
        } catch (Exception e) {
            log.error("全球速汇-提交合规性检查资料失败", e);
            throw new ServiceException("全球速汇-提交合规性检查资料失败");
        }
    }


    @Override
    public void queryOrderInfo() throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            WasabiAuthTransactionEntity entity = new WasabiAuthTransactionEntity();
            // Daily sync of authorization transactions. The window runs from yesterday 00:00 to
            // 23:59:59.999999999 in the server's zone, sent as epoch milliseconds, so its end is
            // yesterday at .999 of its last second.
            LocalDate yesterday = LocalDate.now().minusDays(1);
            LocalDateTime yesterdayStart = yesterday.atStartOfDay();
            LocalDateTime yesterdayEnd = yesterday.atTime(LocalTime.MAX);
            entity.setStartTime(yesterdayStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            entity.setEndTime(yesterdayEnd.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            List<UcardCardTable> cardlist = cardRepository.findAll();
            if (cardlist.isEmpty()) {
                return;
            }
            
            // 获取所有卡号
            List<String> allCardNos = cardlist.stream()
                    .map(UcardCardTable::getCardNo)
                    .collect(Collectors.toList());
            
            // 一次性查询所有卡号对应的交易记录
            List<CardTransacOrderTable> localOrders = cardTransacOrderRepository.findByCardNoIn(allCardNos);
            // Trade numbers already stored for any local card are skipped. New rows are collected
            // across all cards and saved in one call at the end, so an exception part way saves
            // nothing from this run.
            Set<String> localTradeNos = localOrders.stream()
                    .map(CardTransacOrderTable::getTradeNo)
                    .collect(Collectors.toSet());
            
            List<CardTransacOrderTable> tablesToSave = new ArrayList<>();
            
            for (UcardCardTable table : cardlist) {
                String cardNo = table.getCardNo();
                int page = 1;
                
                // Each card is paged 30 at a time, and a page shorter than 30 ends that card. For
                // example, 65 records take pages of 30, 30 and 5. A business failure for one card
                // logs the issuer's message and moves on to the next card.
                while (true) {
                    entity.setCardNo(cardNo);
                    entity.setPageNum((long) page);
                    entity.setPageSize(30L);
                    
                    TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardAuthTransactionUrl(), JSON.toJSONString(entity), config);
                    verifySignature(result, config.getWsbPublicKey());
                    
                    ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
                    if (!resultData.isSuccess()) {
                        log.error("同步卡授权交易记录任务异常：cardNo:{},message:{}", cardNo, resultData.getMsg());
                        break;
                    }
                    
                    JSONObject data = JSON.parseObject(resultData.getData().toString());
                    Integer total = data.getInteger("total");
                    
                    if (total == null || total <= 0) {
                        break;
                    }
                    
                    JSONArray records = data.getJSONArray("records");
                    List<WasabiAuthTransactionDto> dtos = records.toJavaList(WasabiAuthTransactionDto.class);
                    
                    // 收集需要保存的新记录
                    for (WasabiAuthTransactionDto dto : dtos) {
                        if (!localTradeNos.contains(dto.getTradeNo())) {
                            CardTransacOrderTable saveTable = new CardTransacOrderTable();
                            BeanUtils.copyProperties(dto, saveTable);
                            WasabiMerchantDataDto merchantDataDto = dto.getMerchantData();
                            if (merchantDataDto != null) {
                                BeanUtils.copyProperties(merchantDataDto, saveTable);
                            }
                            saveTable.setAddTime(new Date());
                            tablesToSave.add(saveTable);
                        }
                    }
                    
                    if (dtos.size() < 30) {
                        break;
                    }
                    page++;
                }
            }
            
            // 批量保存所有新记录
            if (!tablesToSave.isEmpty()) {
                cardTransacOrderRepository.save(tablesToSave);
                log.info("本次同步新增 {} 条交易记录", tablesToSave.size());
            } else {
                log.info("本次同步无新增交易记录");
            }
        } catch (Exception e) {
            log.error("银行卡授权交易信息数据定时同步异常", e);
            throw new ServiceException("银行卡授权交易信息数据定时同步失败，请稍后重试");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void queryCardInfo() throws Exception {
        // Scheduled pass over cards in processing, each handed to activateCallback. The whole pass
        // runs in one transaction, so an exception on one card stops the loop and undoes the cards
        // handled before it.
        List<UcardCardTable> cardTables = cardRepository.findAllByStatus("processing");
        if (CollectionUtils.isEmpty(cardTables)) {
            return;
        }
        for (UcardCardTable table : cardTables) {
            log.info("激活中数据同步定时任务,开始处理-cardNumber:{}", table.getCardNumber());
            this.activateCallback(table);
        }
    }


    @Override
    public GlobalQueryExchangeRateDto queryExchangeRate(CardQueryExchangeRateEntity entity) throws ServiceException {
        GlobalQueryExchangeRateDto result = new GlobalQueryExchangeRateDto();
        // 调用已有的getExchangeRate方法获取汇率列表
        BaseResultDto<List<WasabiExchangeRateDto>> wasabiResult = this.getExchangeRate();
        if (wasabiResult.getCode() != 200 || wasabiResult.getData() == null) {
            throw ServiceException.exception(wasabiResult.getMsg());
        }
        List<WasabiExchangeRateDto> wasabiRates = wasabiResult.getData();
        // Rates are keyed as payoutCurrency_transferTypeId_payoutMethodId_country, with missing
        // parts as empty strings. For example, AUD, 3, 1 and AU give AUD_3_1_AU, and the first
        // rate per key wins. A result code other than 200, or no data, throws with the issuer's
        // message.
        Map<String, WasabiExchangeRateDto> wasabiMap = wasabiRates.stream()
                .collect(Collectors.toMap(
                        rate -> String.join("_", 
                                rate.getPayoutCurrency() != null ? rate.getPayoutCurrency() : "",
                                rate.getTransferType() != null ? rate.getTransferType().getValueId() : "",
                                rate.getPayoutMethod() != null ? rate.getPayoutMethod().getValueId() : "",
                                rate.getCountry() != null ? rate.getCountry() : ""),
                        rate -> rate,
                        (existing, replacement) -> existing
                ));
        // 从传入的entity中获取查询条件字段
        String key = String.join("_", 
                entity.getPayoutCurrency() != null ? entity.getPayoutCurrency() : "",
                entity.getTransferTypeId() != null ? entity.getTransferTypeId() : "",
                entity.getPayoutMethodId() != null ? entity.getPayoutMethodId() : "",
                entity.getCountry() != null ? entity.getCountry() : "");

        // 对比查询条件是否匹配，匹配则返回基准汇率
        WasabiExchangeRateDto exchangeRate = wasabiMap.get(key);
        SysConfigTable sysConfigTable = sysConfigService.getByCode("UCARD_GLOBAL_FEE_RATE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // The fee rate is the global UCARD_GLOBAL_FEE_RATE value, returned beside the rate;
        // createGlobalOrder divides it by 100.
        BigDecimal feeRate = new BigDecimal(sysConfigTable.getValue());
        result.setExchangeRate(exchangeRate.getExchangeRate());
        result.setFeeRate(feeRate);
        return result;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateGlobalFee(CardUpdateGlobalFeeEntity entity) throws ServiceException {
        // The rate is stored as its string form and read back with new BigDecimal by
        // queryExchangeRate and createGlobalOrder.
        sysConfigService.update("UCARD_GLOBAL_FEE_RATE", String.valueOf(entity.getFeeRate()));
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink(WebsdkLinkAliEntity entity, Long id) throws ServiceException {
        // Issues or reuses the identity-verification link for a card profile. An already verified
        // profile (authStatus 1) returns code 201, and a customer KYC approval still in progress
        // (status 1) refuses.
        CustomInfoTable table = customInfoRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        CardMerchantUserTable merchantUserTable = merchantUsereRepository.findFirstById(entity.getCardId());
        if (merchantUserTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (1 == merchantUserTable.getAuthStatus().intValue()) {
            return BaseResultDto.result(201, "已认证");
        }
        CustomKycApproveTable approveTable = customKycApproveRepository.findFirstByCustomIdAndStatus(table.getId(), 1);

        if (null != approveTable) {
            throw ServiceException.exception("正在审核中");
        }
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_VERIFY_KYC_PROPERTY");
        if (sysConfigTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        SysKycConfigTable kycConfig = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), table.getCountry(),1);
        if (kycConfig == null) {
            throw ServiceException.exception("info_not_found");
        }
        // When the country's KYC config has kycType 2, a stored link is reused instead of asking
        // for a new one.
        if (2 == kycConfig.getKycType().intValue()) {
            if (!Strings.isNullOrEmpty(merchantUserTable.getKycVerifyUrl())) {
                return BaseResultDto.success("success", merchantUserTable.getKycVerifyUrl());
            }
        }


        String cardType = table.getCardType();
        // A CN profile using a passport is verified as PASSPORT, whatever card type the customer
        // record holds.
        if ("CN".equals(merchantUserTable.getCountry()) && "PASSPORT".equals(merchantUserTable.getIdType())) {
            cardType = "PASSPORT";
        }
        CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity = new CustomKycVerifyRecodeEntity();
        customKycVerifyRecodeEntity.setCountry(merchantUserTable.getCountry());
        customKycVerifyRecodeEntity.setConfig("CUSTOM_VERIFY_KYC_PROPERTY");
        customKycVerifyRecodeEntity.setCardType(cardType);
        customKycVerifyRecodeEntity.setVerifyId(merchantUserTable.getId());
        customKycVerifyRecodeEntity.setVerifyType(6);
        customKycVerifyRecodeEntity.setCustomAuth(table.getAuthStatus());
        customKycVerifyRecodeEntity.setEndUserId(Strings.isNullOrEmpty(table.getEndUserId()) ? UUID.randomUUID().toString() : table.getEndUserId());
        customKycVerifyRecodeEntity.setCustomId(table.getId());
        // externalUserId is the customer's, or a new UUID when the customer has none, and the KYC
        // service's answer then replaces it. merchantUserSingle later finds the approval through
        // this id.
        merchantUserTable.setExternalUserId(Strings.isNullOrEmpty(table.getExternalUserId()) ? UUID.randomUUID().toString() : table.getExternalUserId());
        customKycVerifyRecodeEntity.setExternalUserId(merchantUserTable.getExternalUserId());
        merchantUserTable.setAuthStatus(0);
        customKycVerifyRecodeEntity.setMetaInfo(entity.getMetaInfo());
        log.info(String.format("customKycVerifyRecodeEntity is :%s", JSON.toJSONString(customKycVerifyRecodeEntity)));
        BaseResultDto<CustomKycVerifyRecodeEntity> dto = kycFeignService.getWebsdkLink(customKycVerifyRecodeEntity);
        if (dto == null || dto.getData() == null) {
            throw ServiceException.exception("获取链接失败");
        }
        CustomKycVerifyRecodeEntity recodeEntity = dto.getData();
        merchantUserTable.setKycVerifyUrl(recodeEntity.getWebUrl());
        merchantUserTable.setApplicantId(recodeEntity.getApplicantId());
        customKycVerifyRecodeEntity.setExternalUserId(recodeEntity.getExternalUserId());
        merchantUserTable.setExternalUserId(recodeEntity.getExternalUserId());
        // 保存用户的applicant_id
        merchantUsereRepository.save(merchantUserTable);

        // 保存状态表中的external_user_id
        CardKycStatusTable kycStatusTable = kycStatusRepository.findFirstByUniqueIdAndStatus(merchantUserTable.getUniqueId(), 1);
        if (kycStatusTable != null) {
            kycStatusTable.setExternalUserId(customKycVerifyRecodeEntity.getExternalUserId());
            kycStatusRepository.save(kycStatusTable);
        }

        // 保存客户信息表中的end_user_id
        if (Strings.isNullOrEmpty(table.getEndUserId())) {
            table.setEndUserId(customKycVerifyRecodeEntity.getEndUserId());
            customInfoRepository.save(table);
        }
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(table.getCId());
        operateTable.setOperateType(3);
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(merchantUserTable.getUniqueId());
        cardOperateRepository.save(operateTable);
        return BaseResultDto.success("success", recodeEntity.getWebUrl());
    }


    @Override
    public BaseResultDto addPermission(CardPermissionAddEntity entity) throws ServiceException {
        // At least one rule criterion must be set. Regex criteria are checked by compiling them,
        // so a stored rule can always be evaluated.
        if (StringUtils.isEmpty(entity.getCIdRegexp())
                && StringUtils.isEmpty(entity.getEmailRegexp())
                && StringUtils.isEmpty(entity.getPhoneRegexp())
                && StringUtils.isEmpty(entity.getCountryCodes())
                && StringUtils.isEmpty(entity.getStateEnNames())
                && StringUtils.isEmpty(entity.getCityEnNames())) {
            throw new ServiceException("权限规则不能全部为空");
        }

        if (StringUtils.isNotEmpty(entity.getCIdRegexp()) && !isValidRegexpFormat(entity.getCIdRegexp())) {
            throw new ServiceException("CID正则表达式格式不正确");
        }

        if (StringUtils.isNotEmpty(entity.getEmailRegexp()) && !isValidRegexpFormat(entity.getEmailRegexp())) {
            throw new ServiceException("邮箱正则表达式格式不正确");
        }

        if (StringUtils.isNotEmpty(entity.getPhoneRegexp()) && !isValidRegexpFormat(entity.getPhoneRegexp())) {
            throw new ServiceException("手机号码正则表达式格式不正确");
        }

        CardPermissionTable table = new CardPermissionTable();
        BeanUtils.copyProperties(entity, table);
        permissionRepository.save(table);
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updatePermission(CardPermissionUpdateEntity entity) throws ServiceException {
        // Only a change of enableStatus is applied. An update that keeps the same enableStatus is
        // ignored entirely, other edited fields included.
        CardPermissionTable table = permissionRepository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (table.getEnableStatus().equals(entity.getEnableStatus())) {
            return BaseResultDto.success();
        }
        BeanUtils.copyProperties(entity, table);
        permissionRepository.save(table);
        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto deletePermission(CardPermissionDeleteEntity entity) throws ServiceException {
        // Deletes the permission row by id; nothing else refers to it, since matching reads the
        // enabled rows fresh on each check.
        permissionRepository.delete(entity.getId());
        return BaseResultDto.success();
    }


    @Override
    public ResultWithPagerDto<CardPermissionDto> queryPermissionPageList(CardPermissionPageEntity entity) throws ServiceException {
        try {
            // Standard count-then-page query over permission rules.
            Integer count = permissionMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardPermissionDto> dtos = permissionMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("卡权限分页查询失败", e);
            throw new ServiceException("卡权限分页查询失败");
        }
    }


    @Override
    public BaseResultDto permissionVerify(CustomInfoEntity entity) throws ServiceException {
        // Rules are OR-ed: the customer qualifies if any enabled rule matches, and with no enabled
        // rules nobody qualifies.
        List<CardPermissionTable> tables = permissionRepository.findByEnableStatus(1);
        if (CollectionUtils.isEmpty(tables)) {
            return BaseResultDto.success(false);
        }
        for (CardPermissionTable table : tables) {
            if (matchData(table, entity)) {
                return BaseResultDto.success(true);
            }
        }
        return BaseResultDto.success(false);
    }


    /**
     * 匹配数据
     *
     * @param table      权限表
     * @param customInfo 客户资料表
     * @return 是否匹配
     */
    public boolean matchData(CardPermissionTable table, CustomInfoEntity customInfo) {
        // Within one rule, every non-empty criterion must hold; checking stops at the first miss.
        // Regexes use Pattern.matches, so they must cover the whole value. For example, 86.*
        // matches 8612345 while 86 alone does not.
        boolean match = true;
        if (StringUtils.isNotEmpty(table.getCIdRegexp())) {
            match = Pattern.matches(table.getCIdRegexp(), customInfo.getCId().toString());
        }
        if (match && StringUtils.isNotEmpty(table.getEmailRegexp())) {
            match = Pattern.matches(table.getEmailRegexp(), customInfo.getEmail());
        }
        if (match && StringUtils.isNotEmpty(table.getPhoneRegexp())) {
            match = Pattern.matches(table.getPhoneRegexp(), customInfo.getPhone());
        }
        if (match && StringUtils.isNotEmpty(table.getCountryCodes())) {
            match = matchListField(StringUtils.trim(customInfo.getCountry()), table.getCountryCodes());
        }
        if (match && StringUtils.isNotEmpty(table.getStateEnNames())) {
            match = matchListField(StringUtils.trim(customInfo.getState()), table.getStateEnNames());
        }
        if (match && StringUtils.isNotEmpty(table.getCityEnNames())) {
            match = matchListField(StringUtils.trim(customInfo.getCity()), table.getCityEnNames());
        }
        return match;
    }


    private boolean matchListField(String value, String listStr) {
        // Either side null is no match. "US, GB" splits into US and GB after trimming, a single
        // entry is trimmed as well, and the comparison is case-sensitive, so us does not match US.
        if (value == null || listStr == null) {
            return false;
        }
        List<String> items;
        if (listStr.contains(",")) {
            items = Arrays.stream(listStr.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotEmpty)
                    .collect(Collectors.toList());
        } else {
            items = Collections.singletonList(listStr.trim());
        }
        return items.contains(value);
    }


    @Override
    public ResultWithPagerDto<CardOperateDto> queryOperatePageList(CardOperatePageEntity entity) throws ServiceException {
        try {
            // The end date is moved forward a day, as in the other date-bounded lists, before
            // counting and paging the operation log.
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = operateMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardOperateDto> dtos = operateMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("操作记录分页查询失败", e);
            throw new ServiceException("操作记录分页查询失败");
        }
    }


    @Override
    public BaseResultDto kycStatusSingle(SingleLongEntity entity) throws ServiceException {
        // Assembles three file groups for a KYC review: the profile's ID images (back, front,
        // hold, only those set), the images from the customer KYC by external user id, and the
        // customer's general files.
        CardKycSingleStatusDto dto = kycStatusMapper.getKycApproveById(entity.getId());
        if (dto == null) {
            throw ServiceException.exception("info_not_found");
        }
        dto.setInfoName(CustomInfoUtil.getNameByCountry(dto.getInfoFirstName(),
                dto.getInfoLastName(), dto.getMiddle(), dto.getCountry()));
        // 卡kyc资料
        List<CustomFileDto> cardFiles = new ArrayList<>();
        if (StringUtils.isNotEmpty(dto.getIdBackUrl())) {
            CustomFileDto backDto = new CustomFileDto();
            backDto.setPath(dto.getIdBackUrl());
            cardFiles.add(backDto);
        }
        if (StringUtils.isNotEmpty(dto.getIdFrontUrl())) {
            CustomFileDto frontDto = new CustomFileDto();
            frontDto.setPath(dto.getIdFrontUrl());
            cardFiles.add(frontDto);
        }
        if (StringUtils.isNotEmpty(dto.getIdHoldUrl())) {
            CustomFileDto holdDto = new CustomFileDto();
            holdDto.setPath(dto.getIdHoldUrl());
            cardFiles.add(holdDto);
        }
        dto.setCardFiles(cardFiles);
        dto.setCardName(CustomInfoUtil.getNameByCountry(dto.getFirstName(),
                null, dto.getLastName(), dto.getCountry()));
        // kyc资料
        List<CustomFileDto> kycFiles = new ArrayList<>();
        List<CustomKycImageTable> imagefiles = customKycImageRepository.findByExternalUserId(dto.getExternalUserId());
        if (CollectionUtils.isNotEmpty(imagefiles)) {
            for (CustomKycImageTable fileTable : imagefiles) {
                CustomFileDto fileDto = new CustomFileDto();
                fileDto.setPath(fileTable.getFileUrl());
                fileDto.setType(fileTable.getType());
                kycFiles.add(fileDto);
            }
        }
        dto.setKycFiles(kycFiles);
        // 基础资料
        List<CustomFileDto> infoFiles = new ArrayList<>();
        List<CustomFileTable> fileTables = customFileRepository.getAllByCustomId(dto.getCustomId());
        for (CustomFileTable fileTable : fileTables) {
            CustomFileDto fileDto = new CustomFileDto();
            BeanUtils.copyProperties(fileTable, fileDto);
            infoFiles.add(fileDto);
        }
        dto.setInfoFiles(infoFiles);
        return BaseResultDto.success(dto);
    }


    @Override
    public BaseResultDto rechargeDefaultAmount(CardRechargeDefaultAmountEntity entity) throws Exception {
        // Manual retry of the activation top-up. Active cards and a RECHARGE order still
        // processing are refused, and an existing successful RECHARGE order just marks the card
        // active and mails.
        UcardCardTable table = cardRepository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if ("success".equals(table.getStatus())) {
            throw ServiceException.exception("卡片已激活成功！");
        }
        SysConfigTable sysConfigTable = sysConfigService.getByCode("WASABI_CARD_RECHARGE_AMOUNT");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        CardRechargeOrderTable rechargeOrderTable = rechargeOrderRepository
                .getFirstByCardNoAndStatusAndRechargeType(table.getCardNo(), "processing", CardRechargeTypeEnum.RECHARGE.getCode());
        if (rechargeOrderTable != null) {
            return BaseResultDto.error("卡片充值处理中！");
        }
        CardRechargeOrderTable cardRechargeOrderTable = rechargeOrderRepository
                .getFirstByCardNoAndStatusAndRechargeType(table.getCardNo(), "success", CardRechargeTypeEnum.RECHARGE.getCode());
        if (cardRechargeOrderTable != null) {
            table.setStatus("success");
            table.setModifyTime(new Date());
            cardRepository.save(table);
            sendActivateCardSuccessEmail(table);
            return BaseResultDto.success("卡片已充值默认金额成功！");
        } else {
            // Otherwise WASABI_CARD_RECHARGE_AMOUNT is deposited as in activateCallback, with fee
            // 0 and approval 2, and the card becomes active only when the deposit succeeds at
            // once.
            WasabiConfig config = getWasabiConfig();
            // 充值默认金额
            WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
            depositEntity.setCardNo(table.getCardNo());
            depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            depositEntity.setAmount(new BigDecimal(sysConfigTable.getValue()));
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(),
                    JSON.toJSONString(depositEntity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<WasabiDepositDto>>() {
                    });
            if (!resultData.isSuccess()) {
                log.error("WASABICARD_CARD_RECHARGE ：充值默认金额异常！");
                return BaseResultDto.error(resultData.getMsg());
            } else {
                WasabiDepositDto depositDto = resultData.getData();
                // 充值订单详情
                CardRechargeOrderTable orderTable = new CardRechargeOrderTable();
                BeanUtils.copyProperties(depositDto, orderTable);
                orderTable.setReceivedCurrency("USD");
                orderTable.setCurrency("USD");
                orderTable.setFee(BigDecimal.ZERO);
                orderTable.setApproveStatus(2);
                orderTable.setUniqueId(table.getUniqueId());
                orderTable.setTransactionTime(DateUtil.formatTimestamp(depositDto.getTransactionTime()));
                orderTable.setAddTime(new Date());
                orderTable.setRechargeType(CardRechargeTypeEnum.RECHARGE.getCode());
                orderTable.setCardNumber(table.getCardNumber());
                rechargeOrderRepository.save(orderTable);
                // 充值默认金额操作记录
                CardOperateTable cardOperateTable = new CardOperateTable();
                cardOperateTable.setCardNo(table.getCardNo());
                cardOperateTable.setOperateUser(null);
                cardOperateTable.setOperateType(9);
                cardOperateTable.setStatus("success");
                cardOperateTable.setAddTime(new Date());
                cardOperateTable.setUniqueId(table.getUniqueId());
                cardOperateRepository.save(cardOperateTable);
                // 处理成功跟新卡片状态
                if ("success".equals(depositDto.getStatus())) {
                    table.setStatus("success");
                    table.setModifyTime(new Date());
                    cardRepository.save(table);
                    sendActivateCardSuccessEmail(table);
                }
            }
            return BaseResultDto.success();
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardNumberVerify(CardNumberVerifyEntity entity) throws ServiceException {
        // A number already used by an application is set to 3 and refused; a free one is set to 2,
        // and saveCardNumberStatus creates its pool row if needed.
        CardApplyTable table = cardApplyMapper.cardNumberVerify(entity.getCardNumber().trim());
        if (table != null) {
            this.saveCardNumberStatus(table.getCardNumber(), 3);
            return BaseResultDto.error("该实体卡卡号已被使用。");
        }
        this.saveCardNumberStatus(entity.getCardNumber(), 2);
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto uploadCardPhotoManually(CardPhotoUploadManuallyEntity entity) throws ServiceException {
        CardMerchantUserTable table = merchantUsereRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Toggles photoStatus between 1 and null. Only switching it on mails the user, and each
        // toggle is logged as type 17.
        if (table.getPhotoStatus() != null && table.getPhotoStatus() == 1) {
            table.setPhotoStatus(null);
        } else {
            table.setPhotoStatus(1);
        }
        merchantUsereRepository.save(table);
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(17);
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(table.getUniqueId());
        cardOperateRepository.save(operateTable);
        if (table.getPhotoStatus() != null && table.getPhotoStatus() == 1) {
            sendUserUploadPhotoEmail(table);
        }
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto scanUpload(CardScanUploadEntity entity) throws ServiceException {
        CardMerchantUserTable table = merchantUsereRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The scanned path goes onto the profile by type front, back or hold; other types only
        // re-save the profile. The profile is then pushed over websocket with type card.
        switch (entity.getType()) {
            case "front":
                table.setIdFrontUrl(entity.getPath());
                break;

            case "back":
                table.setIdBackUrl(entity.getPath());
                break;

            case "hold":
                table.setIdHoldUrl(entity.getPath());
                break;

            default:
                break;
        }
        merchantUsereRepository.save(table);
        CardWebSocketEntity webSocketEntity = new CardWebSocketEntity();
        BeanUtils.copyProperties(table, webSocketEntity);
        webSocketEntity.setType("card");
        pushMessage(webSocketEntity);
        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto<List<MerchantUserDto>> merchantUserListExport(MerchantUserPageEntity entity) throws ServiceException {
        // Exports clear paging and reuse the page query, so the mapper is asked for the rows
        // without a page limit.
        entity.setPage(null);
        List<MerchantUserDto> dtos = cardMerchantUserMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }



    @Override
    public BaseResultDto<List<CardKycStatusDto>> merchantKycListExport(CardKycStatusPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<CardKycStatusDto> dtos = kycStatusMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto<List<CardApplyDto>> cardApplyListExport(CardApplyPageEntity entity) throws ServiceException {
        entity.setPage(null);
        // Like the paged list, the end date is moved forward a day before the export query runs.
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardApplyDto> cardlist = cardApplyMapper.pageList(entity);
        return BaseResultDto.success(cardlist);
    }


    @Override
    public BaseResultDto<List<UcardCardDto>> cardListExport(CardPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<UcardCardDto> cardlist = cardMapper.pageList(entity);
        return BaseResultDto.success(cardlist);
    }


    @Override
    public BaseResultDto<List<CardTransacOrderDto>> cardTransacRecordExport(CardTransacOrderPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<CardTransacOrderDto> dtos = cardTransacOrderMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto<List<CardRechargeOrderDto>> cardRechargeListExport(CardRechargePageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardRechargeOrderDto> dtos = rechargeOrderMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto<List<CardWalletRecordDto>> cardWalletRecordExport(CardWalletRecordPageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardWalletRecordDto> dtos = walletRecordMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto<List<CardOperateDto>> cardOperateRecordExport(CardOperatePageEntity entity) throws ServiceException {
        entity.setPage(null);
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardOperateDto> dtos = operateMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardTypeConfig(CardTypeConfigUpdateEntity entity) throws ServiceException {
        // Upserts by card type id: an existing config row keeps its id and gets a modify time, a
        // new one gets an add time. isContact is always set true.
        CardTypeConfigTable table = new CardTypeConfigTable();
        BeanUtils.copyProperties(entity, table);
        table.setIsContact(true);
        CardTypeConfigTable configTable = cardTypeConfigRepository.findByCardTypeId(entity.getCardTypeId());
        if (configTable != null) {
            table.setId(configTable.getId());
            table.setModifyTime(new Date());
        } else {
            table.setAddTime(new Date());
        }
        cardTypeConfigRepository.save(table);
        return BaseResultDto.success();
    }


    @Override
    public ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(CardIdTypeConfigPageEntity entity)
            throws ServiceException {
        try {
            // Standard count-then-page query over id-type configs.
            Integer count = cardIdTypeConfigMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) return ResultWithPagerDto.success(pageDto);

            List<CardIdTypeConfigDto> dtos = cardIdTypeConfigMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取证件类型配置列表失败", e);
            throw new ServiceException("获取证件类型配置列表失败");
        }
    }


    @Override
    public BaseResultDto batchAddCardIdTypeConfig(List<CardIdTypeConfigAddEntity> entitys) throws ServiceException {
        // Inserted without a duplicate check; registerMerchantUser and updateMerchantUser read one
        // row per country code through findByCode.
        cardIdTypeConfigMapper.batchSave(entitys);
        return BaseResultDto.success();
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateCardIdTypeConfig(CardIdTypeConfigUpdateEntity entity) throws ServiceException {
        // Copies all entity properties, nulls included, onto the stored row before saving.
        CardIdTypeConfigTable table = cardIdTypeConfigRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        BeanUtils.copyProperties(entity, table);
        cardIdTypeConfigRepository.save(table);
        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto deleteCardIdTypeConfig(BaseDeleteEntities entity) throws ServiceException {
        // Rows holding only an id are enough for deleteInBatch, which deletes them by id in one
        // statement.
        List<CardIdTypeConfigTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardIdTypeConfigTable table = new CardIdTypeConfigTable();
            table.setId(id);
            tables.add(table);
        }
        cardIdTypeConfigRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto cardQueryCvv(CardVerifyGoogleCodeEntity entity) throws ServiceException {
        // 校验谷歌验证码
        validateGoogleAuthenticatorCode(entity);

        UcardCardTable table = cardRepository.findOne(entity.getId());
        if (table == null) return BaseResultDto.error("info_not_found");

        return BaseResultDto.success("success", table.getCvv());
    }


    @Override
    public void validateGoogleAuthenticatorCode(CardVerifyGoogleCodeEntity entity) throws ServiceException {
        // 仅在 prod 环境下校验
        for (int i = 0; i < environment.getActiveProfiles().length; i++) {
            if (!environment.getActiveProfiles()[i].equals("prod")) continue;

            if (entity.getVerified() == null || !entity.getVerified().equals(1))
                throw ServiceException.exception("google_secret_not_bind_error");
            if (Strings.isNullOrEmpty(entity.getSecretKey()))
                throw ServiceException.exception("google_secret_not_exist_error");

            // 对比谷歌验证码
            Boolean result = entity.getGaCode() != null && GoogleAuthenticatorUtil.verifyCode(entity.getSecretKey(), entity.getGaCode());
            if (!result) throw ServiceException.exception("google_captcha_error");
            break;
        }
    }


    @Override
    public BaseResultDto queryCardInfoByCardNumber(CardInfoQueryEntity entity) throws ServiceException {
        // Straight mapper query; no remote call is made, so the data shown is whatever the local
        // card row holds.
        CardInfoQueryDto dto = cardMapper.cardInfoQuery(entity);
        return BaseResultDto.success(dto);
    }


    @Override
    public BaseResultDto cardNumberImport(List<CardNumberAddEntity> entityList) throws ServiceException {
        // Drops numbers already in the pool and numbers already used by applications, then inserts
        // the rest at status 1 in batches. For example, importing A, B and C with B in the pool
        // and C used inserts only A.
        if (CollectionUtils.isEmpty(entityList)) return BaseResultDto.success();
        List<UcardCardNumberTable> tables = cardNumberRepository.findAll();
        List<String> numberList = cardApplyMapper.queryAllUsedCardNumber();
        List<UcardCardNumberTable> tableList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tables)) {
            List<String> cardNumbers = tables.stream().map(UcardCardNumberTable::getCardNumber).collect(Collectors.toList());
            entityList = entityList.stream().filter(entity -> !cardNumbers.contains(entity.getCardNumber())).collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(numberList)) {
            entityList = entityList.stream().filter(entity -> !numberList.contains(entity.getCardNumber())).collect(Collectors.toList());
        }
        entityList.forEach(entity -> {
            UcardCardNumberTable table = new UcardCardNumberTable();
            table.setCardNumber(entity.getCardNumber());
            table.setStatus(1);
            tableList.add(table);
        });
        if (CollectionUtils.isNotEmpty(tableList)) {
            List<List<UcardCardNumberTable>> lists = ListSplitUtil.split(tableList);
            for (List<UcardCardNumberTable> list : lists) {
                cardNumberMapper.batchSave(list);
            }
        }
        return BaseResultDto.success();
    }


    @Override
    public ResultWithPagerDto<CardNumberDto> queryCardNumberList(CardNumberPageEntity entity) throws ServiceException {

        try {
            // Standard count-then-page query over the card number pool.
            Integer count = cardNumberMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) return ResultWithPagerDto.success(pageDto);

            List<CardNumberDto> dtos = cardNumberMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取卡号列表失败", e);
            throw new ServiceException("获取卡号列表失败");
        }
    }


    @Override
    public BaseResultDto<List<CardNumberDto>> queryCardNumberDropdown(CardNumberPageEntity entity) throws ServiceException {
        // Same query as the pool list but with paging cleared, for use as a dropdown.
        entity.setPage(null);
        List<CardNumberDto> dtos = cardNumberMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto saveCardNumberStatus(CardNumberUpdateEntity entity) throws ServiceException {
        // Admin override of a pool row's status. Unlike the internal overload, it refuses a
        // missing row instead of creating one.
        UcardCardNumberTable table = cardNumberRepository.findOne(entity.getId());
        if (table == null) return BaseResultDto.error("info_not_found");
        table.setStatus(entity.getStatus());
        cardNumberRepository.save(table);
        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto deleteCardNumber(BaseDeleteEntities entity) {
        // Id-only rows for a single deleteInBatch statement, as with the other batch deletes.
        List<UcardCardNumberTable> tables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            UcardCardNumberTable table = new UcardCardNumberTable();
            table.setId(id);
            tables.add(table);
        }
        cardNumberRepository.deleteInBatch(tables);
        return BaseResultDto.success();
    }


    @Override
    public BaseResultDto<List<CardBankCitiesDto>> queryBankCities(CardBankCitiesEntity entity) throws ServiceException {
        // Read from the bank-city rows saveAvailableCurrencies stored, filtered by country and
        // payout currency.
        List<CardBankCitiesDto> dtos = bankCitiesMapper.queryAllByCountryAndPayoutCurrency(entity.getCountry(), entity.getPayoutCurrency());
        return BaseResultDto.success(dtos);
    }


    @Override
    public BaseResultDto cardAccountDropdown(CardAccountDropdownEntity entity) throws ServiceException {
        // Lists the accounts a remittance can be paid from. The wallet comes first as type 2, with
        // its id in cardNumber, which createGlobalOrder parses back with Long.valueOf. Each card
        // follows as type 1 with its live balance.
        List<CardAccountInfoDto> dtos = new ArrayList<>();
        Long cId = entity.getCId();
        CardMerchantUserTable userTable = merchantUsereRepository.findByCId(cId);
        if (userTable == null) return BaseResultDto.success(dtos);
        // 查询卡钱包
        UcardWalletTable walletTable = ucardWalletRepository.getFirstByCId(cId);
        if (walletTable != null) {
            CardAccountInfoDto dto = new CardAccountInfoDto();
            dto.setType("2");
            dto.setBalance(walletTable.getBalance());
            dto.setCardNumber(String.valueOf(walletTable.getId()));
            dtos.add(dto);
        }
        // 查询用户名下的卡及余额
        List<UcardCardTable> cardTables = cardMapper.findAllByUniqueId(userTable.getUniqueId());
        if (CollectionUtils.isNotEmpty(cardTables)) {
            for (UcardCardTable table : cardTables) {
                CardAccountInfoDto dto = new CardAccountInfoDto();
                WasabiBalanceInfoEntity infoEntity = new WasabiBalanceInfoEntity();
                infoEntity.setCardNo(table.getCardNo());
                // A card whose balance lookup throws ServiceException, e.g. one still unactivate,
                // is logged and left out of the list.
                try {
                    WasabiBalanceInfoDto infoDto = (WasabiBalanceInfoDto) getBalanceInfo(infoEntity).getData();
                    dto.setType("1");
                    dto.setBalance(infoDto.getAmount());
                    dto.setCardNumber(table.getCardNumber());
                    dtos.add(dto);
                } catch (ServiceException e) {
                    log.error("全球速汇获取账户信息失败 - cardNumber{} ", table.getCardNumber(), e);
                }
            }
        }
        return BaseResultDto.success(dtos);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto createGlobalOrder(CardCreateGlobalOrderEntity entity) throws Exception {
        // Both the transfer amount and the amount must be positive, otherwise parameter_error is
        // thrown after the whole block is skipped.
        if (entity.getTransferAmount().compareTo(BigDecimal.ZERO) > 0 && entity.getAmount().compareTo(BigDecimal.ZERO) > 0) {
            SysConfigTable sysConfigTable = sysConfigService.getByCode("UCARD_GLOBAL_FEE_RATE");
            if (sysConfigTable == null) {
                throw ServiceException.exception("system_error");
            }
            // 创建订单时的需要扣款总金额
            BigDecimal fee = entity.getAmount().multiply(new BigDecimal(sysConfigTable.getValue())).divide(BigDecimal.valueOf(100L), 2, RoundingMode.HALF_UP);
            BigDecimal deductionAmount = entity.getAmount().add(fee);

            CardTransacOrderTable orderTable = new CardTransacOrderTable();
            String deductionAccountStatus = null;
            CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(entity.getUniqueId());
            WasabiConfig config = this.getWasabiConfig();
            // Wallet payment: the id in cardNumber must be the caller's wallet and its balance
            // must cover amount plus fee. The debit is immediate with a type-7 record, and the
            // deduction status is set to "2" at once.
            if ("2".equals(entity.getDeductionAccountType())) {
                // 扣款账户为电子钱包
                UcardWalletTable walletTable = ucardWalletRepository.getFirstById(Long.valueOf(entity.getCardNumber()));
                if (walletTable != null && !Objects.equals(walletTable.getCId(), userTable.getCId())) {
                    return BaseResultDto.error("info_not_found");
                }
                if (walletTable == null || walletTable.getBalance().compareTo(deductionAmount) < 0) {
                    return BaseResultDto.error("INSUFFICIENT_BALANCE");
                }
                walletTable.setBalance(walletTable.getBalance().subtract(deductionAmount));
                ucardWalletRepository.save(walletTable);
                UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                walletRecordTable.setWalletId(walletTable.getId());
                walletRecordTable.setCId(walletTable.getCId());
                walletRecordTable.setAmount(entity.getAmount());
                walletRecordTable.setFee(fee);
                walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                walletRecordTable.setOrderNo("-");
                walletRecordTable.setStatus(2);
                walletRecordTable.setType(7);
                ucardWalletRecordRepository.save(walletRecordTable);
                deductionAccountStatus = "2";
            } else if ("1".equals(entity.getDeductionAccountType())) {
                // 扣款账户为卡
                UcardCardTable cardTable = cardRepository.getByCardNumber(entity.getCardNumber());
                WasabiBalanceInfoEntity infoEntity = new WasabiBalanceInfoEntity();
                infoEntity.setCardNo(cardTable.getCardNo());
                WasabiBalanceInfoDto infoDto = this.getBalanceInfo(infoEntity).getData();
                if (infoDto.getAmount().compareTo(deductionAmount) < 0) {
                    return BaseResultDto.error("INSUFFICIENT_BALANCE");
                }

                WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
                depositEntity.setCardNo(cardTable.getCardNo());
                depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
                depositEntity.setAmount(deductionAmount);
                ResultData<WasabiDepositDto> resultData = this.withdraw(depositEntity, config);
                if (!resultData.isSuccess()) {
                    return BaseResultDto.error(resultData.getMsg());
                }
                WasabiDepositDto dto = resultData.getData();
                BeanUtils.copyProperties(dto, orderTable);
                orderTable.setFee(BigDecimal.ZERO);
                cardTransacOrderRepository.save(orderTable);

                deductionAccountStatus = GlobalOrderDeductionTypeEnum.matchCode(dto.getStatus());
            }

            // 创建速汇交易订单
            CardGlobalOrderTable table = new CardGlobalOrderTable();
            BeanUtils.copyProperties(entity, table);
            table.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            table.setCustomId(userTable.getCustomId());
            table.setUniqueId(userTable.getUniqueId());
            // 扣款金额（不含手续费）
            table.setDeductionAmount(entity.getAmount());
            table.setDeductionFee(fee);
            // For a wallet payment orderTable was never filled, so the deduction merchant order
            // number stays null.
            table.setDeductionMerchantOrderNo(orderTable.getMerchantOrderNo());
            table.setDeductionAccountStatus(deductionAccountStatus);
            // 待审核
            table.setApproveStatus(1);
            table.setAddTime(new Date());
            cardGlobalOrderRepository.save(table);

            // 记录操作
            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setUniqueId(userTable.getUniqueId());
            operateTable.setStatus("success");
            operateTable.setOperateType(19);
            operateTable.setOperateUser(entity.getCId());
            operateTable.setAddTime(new Date());
            cardOperateRepository.save(operateTable);

            // 发送等待审核邮件
            sendGlobalOrderReviewEmail(userTable, table);
            return BaseResultDto.success();
        }
        throw ServiceException.exception("parameter_error");
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateGlobalOrder(CardUpdateGlobalOrderEntity entity) throws ServiceException {
        // Editing is allowed only before approval, while the status is empty or wait_process.
        // Entity fields are copied on, nulls included, and the review mail is sent again.
        CardGlobalOrderTable table = cardGlobalOrderRepository.findFirstById(entity.getId());
        if (table == null) {
            return BaseResultDto.error("info_not_found");
        }
        if (table.getApproveStatus() == 2) {
            return BaseResultDto.error("订单已经审核通过");
        }
        if (StringUtils.isNotEmpty(table.getStatus()) && !table.getStatus().equals(CardTransacStatusEnum.WAIT_PROCESS.getCode())) {
            return BaseResultDto.error("订单处理中");
        }
        BeanUtils.copyProperties(entity, table);
        cardGlobalOrderRepository.save(table);

        // 记录操作
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setUniqueId(table.getUniqueId());
        operateTable.setStatus("success");
        operateTable.setOperateType(20);
        operateTable.setOperateUser(entity.getCId());
        operateTable.setAddTime(new Date());
        cardOperateRepository.save(operateTable);
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
        // 重新发送邮件
        sendGlobalOrderReviewEmail(userTable, table);
        return BaseResultDto.success();
    }


    private void sendGlobalOrderReviewEmail(CardMerchantUserTable userTable, CardGlobalOrderTable orderTable) throws ServiceException {
        // Mails the reviewer addresses held in GLOBAL_ORDER_REVIEW_EMAIL; a missing config throws
        // before the send.
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        SysConfigTable emailConfigTable = sysConfigService.getByCode("GLOBAL_ORDER_REVIEW_EMAIL");
        if (emailConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(9);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_EMAIL_V", userTable.getEmail());
        map.put("V_PHONE_V", userTable.getMobile());
        map.put("V_AMOUNT_V", String.valueOf(orderTable.getDeductionAmount()));
        map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
        map.put("V_FEE_V", String.valueOf(orderTable.getDeductionFee()));
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));
        map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME GLOBAL ORDER REVIEW");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_REVIEW);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_REVIEW");
        // 收件人
        sysEmailSendEntity.setUsers(emailConfigTable.getValue());
        // A send failure is printed and swallowed, so the order change still commits without the
        // mail.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendGlobalOrderReviewFailEmail(CardMerchantUserTable userTable, Long reason, String merchantOrderNo) throws ServiceException {
        // The refusal text is Chinese for CN users and English otherwise; a null or unknown reason
        // id gives an empty text.
        String reasonsRefusal = "";
        if (reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if (rejectTable != null) {
                if (CountryUtil.isCN(userTable.getCountry())) {
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }

            }
        }
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);
        map.put("V_ORDER_NUMBER_V", merchantOrderNo);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME USER INFO REVIEW FAILURE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_FAIL);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public ResultWithPagerDto<GlobalOrderDto> queryGlobalOrderList(CardGlobalOrderPageEntity entity) throws ServiceException {
        try {
            // Each order on the page gets its RFI rows attached, and each RFI row its select
            // options, one query per order and per field.
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = globalOrderMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<GlobalOrderDto> dtos = globalOrderMapper.pageList(entity);
            if (CollectionUtils.isNotEmpty(dtos)) {
                for (GlobalOrderDto dto : dtos) {
                    List<CardGlobalOrderDataTable> orderDataTables = cardGlobalOrderDataRepository.findAllByOrderNo(dto.getOrderNo());
                    if (CollectionUtils.isNotEmpty(orderDataTables)) {
                        List<GlobalOrderDataDto> orderDataDtos = new ArrayList<>();
                        for (CardGlobalOrderDataTable orderDataTable : orderDataTables) {
                            GlobalOrderDataDto dataDto = new GlobalOrderDataDto();
                            BeanUtils.copyProperties(orderDataTable, dataDto);
                            List<CardGlobalOrderDataAvailableTable> dataAvailableTables = orderDataAvailableRepository.findAllByOrderNoAndRfiId(orderDataTable.getOrderNo(), orderDataTable.getRfiId());
                            if (CollectionUtils.isNotEmpty(dataAvailableTables)) {
                                List<GlobalOrderDataAvailableDto> availableDtos = new ArrayList<>();
                                for (CardGlobalOrderDataAvailableTable dataAvailableTable : dataAvailableTables) {
                                    GlobalOrderDataAvailableDto availableDto = new GlobalOrderDataAvailableDto();
                                    BeanUtils.copyProperties(dataAvailableTable, availableDto);
                                    availableDtos.add(availableDto);
                                }
                                dataDto.setAvailableDtos(availableDtos);
                            }
                            orderDataDtos.add(dataDto);
                        }
                        dto.setDataDtos(orderDataDtos);
                    }
                }
            }
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("速汇交易订单分页查询失败", e);
            throw new ServiceException("速汇交易订单分页查询失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto globalOrderApprove(BaseApproveEntity entity) throws Exception {
        // Reviews a remittance whose deduction finished ("2") and which is still pending (1).
        CardGlobalOrderTable table = cardGlobalOrderRepository.findFirstById(entity.getId());
        if (table == null) {
            return BaseResultDto.error("info_not_found");
        }
        if (!"2".equals(table.getDeductionAccountStatus())) {
            return BaseResultDto.error("扣款未完成，暂不能审核");
        }
        if (table.getApproveStatus() != 1) {
            return BaseResultDto.error("当前订单不是待审核状态");
        }
        // 审核通过
        if (entity.getStatus() == 2) {
            // Approval sets transferAmount to deductionAmount × the current rate, e.g. 100 × 7.1 =
            // 710. It then sends the transfer, copies the issuer's answer onto the order and
            // records any RFI fields. A fail answer refunds at once.
            WasabiConfig config = this.getWasabiConfig();
            CardQueryExchangeRateEntity rateEntity = new CardQueryExchangeRateEntity();
            rateEntity.setPayoutCurrency(table.getPayoutCurrency());
            rateEntity.setTransferTypeId(table.getTransferType());
            rateEntity.setCountry(table.getCountry());
            rateEntity.setPayoutMethodId(table.getPayoutMethod());
            BigDecimal exchangeRate = this.queryExchangeRate(rateEntity).getExchangeRate();
            // transferAmount 确定 transferCurrency 应转账金额
            table.setTransferAmount(table.getDeductionAmount().multiply(exchangeRate));

            WasabiTransactionTransferEntity transactionTransfer = new WasabiTransactionTransferEntity();
            BeanUtils.copyProperties(table, transactionTransfer);
            // 发起交易转账
            WasabiTransactionTransferDto transferDto = this.transactionTransfer(transactionTransfer, config);
            BeanUtils.copyProperties(transferDto, table);
            table.setApproveStatus(2);
            cardGlobalOrderRepository.save(table);
            // 收款人动态字段表数据
            List<WasabiRfiInfosDto> rfiInfos = transferDto.getRfiInfos();
            if (CollectionUtils.isNotEmpty(rfiInfos)) {
                rfiInfos.forEach(item -> {
                    WasabiRfiFieldInfoDto rfiFieldInfo = item.getRfiFieldInfo();
                    CardGlobalOrderDataTable dataTable = new CardGlobalOrderDataTable();
                    BeanUtils.copyProperties(item, dataTable);
                    BeanUtils.copyProperties(rfiFieldInfo, dataTable);
                    dataTable.setMerchantOrderNo(transferDto.getMerchantOrderNo());
                    cardGlobalOrderDataRepository.save(dataTable);
                    // 下拉框/select 表数据
                    if (CollectionUtils.isNotEmpty(rfiFieldInfo.getSelectValues())) {
                        for (WasabiMethodDto selectValue : rfiFieldInfo.getSelectValues()) {
                            CardGlobalOrderDataAvailableTable availableTable = new CardGlobalOrderDataAvailableTable();
                            availableTable.setOrderNo(item.getOrderNo());
                            availableTable.setRfiId(item.getRfiId());
                            availableTable.setValueId(selectValue.getValueId());
                            availableTable.setValue(selectValue.getValue());
                            orderDataAvailableRepository.save(availableTable);
                        }
                    }
                });
            }
            // 交易失败，退款
            if ("fail".equals(transferDto.getStatus())) {
                this.refundTransacOrder(table);
            }
        } else if (entity.getStatus() == 3) {
            // 审核拒绝
            table.setApproveStatus(3);
            cardGlobalOrderRepository.save(table);
            this.refundTransacOrder(table);
        }
        return BaseResultDto.success();
    }


    /**
     * 速汇交易订单退款
     *
     * @param table
     */
    @Transactional(rollbackFor = Exception.class)
    public void refundTransacOrder(CardGlobalOrderTable table) throws Exception {
        // Card payments get amount plus fee deposited back as a GLOBAL_REFUND recharge, e.g. 100 +
        // 2.5 = 102.5. The deduction status then becomes "5" on success, "6" on fail and "4"
        // otherwise.
        if("1".equals(table.getDeductionAccountType())) { // 卡账户
            UcardCardTable cardTable = cardRepository.getByCardNumber(table.getCardNumber());
            WasabiConfig config = getWasabiConfig();
            WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
            depositEntity.setCardNo(cardTable.getCardNo());
            depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(getWasabiConfig().getMerchantTag()));
            depositEntity.setAmount(table.getDeductionAmount().add(table.getDeductionFee()));
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(),
                    JSON.toJSONString(depositEntity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<WasabiDepositDto>>() {
                    });
            if (!resultData.isSuccess()) {
                log.error("速汇交易订单：{}退款失败:{}", table.getOrderNo(), resultData.getMsg());
                throw ServiceException.exception(resultData.getMsg());
            }
            WasabiDepositDto dto = resultData.getData();
            CardRechargeOrderTable rechargeTable = new CardRechargeOrderTable();
            BeanUtils.copyProperties(dto, rechargeTable);
            rechargeTable.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
            rechargeTable.setAddTime(new Date());
            rechargeTable.setApproveStatus(2);
            rechargeTable.setCurrency("USD");
            rechargeTable.setReceivedCurrency("USD");
            rechargeTable.setRechargeType(CardRechargeTypeEnum.GLOBAL_REFUND.getCode());
            rechargeOrderRepository.save(rechargeTable);
            String status;
            if ("success".equals(dto.getStatus())) {
                status = "5";
            } else if ("fail".equals(dto.getStatus())) {
                status = "6";
            } else {
                status = "4";
            }
            table.setDeductionAccountStatus(status);
            cardGlobalOrderRepository.save(table);
        }else if("2".equals(table.getDeductionAccountType())) { // 钱包
            // Wallet payments credit amount plus fee back with a type-8 record and set the
            // deduction status to "5" straight away.
            UcardWalletTable walletTable = ucardWalletRepository.getFirstById(Long.valueOf(table.getCardNumber()));
            walletTable.setBalance(walletTable.getBalance().add(table.getDeductionAmount()).add(table.getDeductionFee()));
            ucardWalletRepository.save(walletTable);

            UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
            walletRecordTable.setWalletId(walletTable.getId());
            walletRecordTable.setCId(walletTable.getCId());
            walletRecordTable.setAmount(table.getDeductionAmount().add(table.getDeductionFee()));
            walletRecordTable.setFee(BigDecimal.ZERO);
            walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
            walletRecordTable.setOrderNo("-");
            walletRecordTable.setStatus(2);
            walletRecordTable.setType(8);
            ucardWalletRecordRepository.save(walletRecordTable);

            table.setDeductionAccountStatus("5");
            cardGlobalOrderRepository.save(table);
        }
    }


    /**
     * 补充资料
     * @param entity
     * @return
     * @throws ServiceException
     */
    @Override
    public BaseResultDto supplementaryData(WasabiTransactionSubmitRfiEntity entity) throws ServiceException {
        // The RFI answers go to the issuer first, and local rows are marked submit with their
        // value and URL only after that succeeds. RFI ids without a local row are sent but not
        // recorded.
        String orderNo = entity.getOrderNo();

        CardGlobalOrderTable table = cardGlobalOrderRepository.findByOrderNo(orderNo);
        if(table == null) {
            return BaseResultDto.error("info_not_found");
        }

        if(CollectionUtils.isEmpty(entity.getRfiInfos())) {
            return BaseResultDto.error("parameter_error");
        }
        transactionSubmitRfi(entity);
        for(WasabiTransactionSubmitRfiInfosEntity item: entity.getRfiInfos()) {
            CardGlobalOrderDataTable orderDataTable = cardGlobalOrderDataRepository.findByOrderNoAndRfiId(orderNo, item.getRfiId());
            if(orderDataTable != null) {
                orderDataTable.setStatus("submit");
                orderDataTable.setFixedValue(item.getRfiValue());
                orderDataTable.setRfiValueUrl(item.getRfiValueUrl());
                cardGlobalOrderDataRepository.save(orderDataTable);
            }
        }

        return BaseResultDto.success();
    }


    /**
     * 查询CVV,发送邮件验证码
     * @param entity
     * @throws ServiceException
     */
    @Override
    public void queryCvvSendCode(CardQueryCvvSendEmailCodeEntity entity) throws ServiceException {
        // The email must belong to a card user. The code stays valid for 60 × 60 × 1000 × 2 =
        // 7,200,000 ms, two hours, matching the 120-minute expiry shown in the mail.
        existByEmail(entity.getEmail());

        SysEmailSendEntity sysEmailSendEntity = createQueryCvvSendEmailCodeSysEmailEntity(entity);
        emailService.sendCode(sysEmailSendEntity, (String) sysEmailSendEntity.getMap().get("V_CODE_V"), 60 * 60 * 1000L * 2);
    }


    /**
     * 查询CVV,校验邮件验证码
     * @param entity
     * @throws ServiceException
     */
    @Override
    public BaseResultDto queryCvvVerifyCode(CardQueryCvvVerifyEmailCodeEntity entity) throws ServiceException {
        // The mailed code is validated for this email, then the cvv of the card with the given
        // number is returned; the card is found by its number alone.
        existByEmail(entity.getEmail());

        emailService.validateCode(entity.getEmail(), entity.getEmailCode());

        UcardCardTable table = cardRepository.getByCardNumber(entity.getCardNumber());

        return BaseResultDto.success("success", table.getCvv());
    }


    /**
     * 新增文件
     * @param entity
     * @return
     */
    @Override
    public BaseResultDto cardFileAdd(CardFileAddEntity entity) {
        // Inserts the entity's fields as a new file row; no existing row is looked up first.
        CardFileTable table = new CardFileTable();
        BeanUtils.copyProperties(entity, table);
        cardFileMapper.insert(table);
        return BaseResultDto.success();
    }


    /**
     * 修改文件
     * @param entity
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public BaseResultDto cardFileUpdate(CardFileUpdateEntity entity) {
        // Copies entity properties, nulls included, onto the stored file row.
        CardFileTable table = cardFileRepository.findFirstById(entity.getId());
        if(table == null){
            return BaseResultDto.error("info_not_found");
        }
        BeanUtils.copyProperties(entity, table);
        cardFileRepository.save(table);

        return BaseResultDto.success();
    }


    /**
     * 删除文件
     * @param entity
     * @return
     */
    @Override
    public BaseResultDto cardFileDelete(BaseDeleteEntities entity) {
        // Id-only rows for a single deleteInBatch statement.
        List<CardFileTable> fileTables = Lists.newArrayList();
        for (Long id : entity.getIds()) {
            CardFileTable fileTable = new CardFileTable();
            fileTable.setId(id);
            fileTables.add(fileTable);
        }
        cardFileRepository.deleteInBatch(fileTables);
        return BaseResultDto.success();
    }


    /**
     * 查询文件列表,分页
     * @param entity
     * @return
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<CardFileDto> cardFileSearchList(CardFilePageEntity entity) throws ServiceException {
        try {
            // Standard count-then-page query over card files.
            Integer count = cardFileMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardFileDto> dtos = cardFileMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取文件分页列表失败", e);
            throw new ServiceException("获取文件分页列表失败");
        }
    }


    @Override
    public BaseResultDto<List<CardFileDto>> cardFileList(CardFileListEntity entity) throws ServiceException {
        // Unpaged file list from the mapper's list query.
        List<CardFileDto> dtos = cardFileMapper.getList(entity);
        return BaseResultDto.success(dtos);
    }


    /**
     * 查询用户列表
     * @return
     * @throws ServiceException
     */
    @Override
    public BaseResultDto<List<MerchantUserDto>> queryUcardUserList() throws ServiceException {
        List<MerchantUserDto> dtos = Lists.newArrayList();
        // Lists the profiles the mapper's findAllByAuthSuccess query returns, copied into DTOs one
        // by one.
        List<CardMerchantUserTable> tables = merchantUserMapper.findAllByAuthSuccess();
        if (CollectionUtils.isNotEmpty(tables)) {
            tables.forEach(table -> {
                MerchantUserDto dto = new MerchantUserDto();
                BeanUtils.copyProperties(table, dto);
                dtos.add(dto);
            });
        }
        return BaseResultDto.success(dtos);
    }


    @Override
    public String commonUpload(MultipartFile file, String middlePath) {
        // Saves under UPLOAD plus middlePath and returns middlePath plus the name FileProcessUtil
        // gives, a path relative to UPLOAD that uploadFile can resolve later.
        String savePath = UPLOAD + middlePath;
        String path = FileProcessUtil.upload(file, savePath);

        return middlePath + path;
    }

    

    private SysEmailSendEntity createQueryCvvSendEmailCodeSysEmailEntity(CardQueryCvvSendEmailCodeEntity entity) {
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        Map<String, String> map = new HashMap<>(4);
        // Six-digit random code, put in the map as V_CODE_V; queryCvvSendCode reads it back from
        // there to register the same code with sendCode.
        String code = GetRandom.getRandom(6);
        map.put("V_CODE_V", code);
        Date time = DateUtil.operationMinute(new Date(), 120);
        map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        sysEmailSendEntity.setAddIp(entity.getIp());
        sysEmailSendEntity.setAddTime(entity.getTime());
        sysEmailSendEntity.setUsers(entity.getEmail());
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.QUERY_CVV_CODE);
        if (CountryUtil.isCN(entity.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_QUERY_CVV_SEND_EMAIL_CODE_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_QUERY_CVV_SEND_EMAIL_CODE_EN");
        }
        sysEmailSendEntity.setMap(map);
        return sysEmailSendEntity;
    }


    private void existByEmail(String email) throws ServiceException {
        // Passes only when a card user with this email exists; otherwise it throws with the key
        // email_is_exist_error.
        boolean existByEmail = merchantUsereRepository.existsByEmail(email);
        if(!existByEmail){
            throw new ServiceException("email_is_exist_error");
        }
    }


    private void pushMessage(CardWebSocketEntity socketEntity){
        // Only pushes when called inside a request that carries an Access-Token header. From a
        // queue consumer or job there are no request attributes, so nothing is sent. Push errors
        // are printed and ignored.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String token = null;
        if(null != attributes ) {
            HttpServletRequest request = attributes.getRequest();
            token = request.getHeader("Access-Token");
        }
        log.info("推送websocket token：{}", token);
        if(StringUtils.isEmpty(token)) {
            return;
        }
        WebsocketPushMessageByCustomIdEntity entity = new WebsocketPushMessageByCustomIdEntity();
        entity.setCustomId(socketEntity.getCustomId());
        entity.setData(socketEntity);
        try {
            log.info("推送websocket entity：{}",JSON.toJSONString(entity));
            pushMessageFeignService.pushMessageUcardCustomIdNotice(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendUserInfoReviewSuccessEmail(CardMerchantUserTable userTable) throws ServiceException {
        // CN users get the Chinese template and everyone else the English one; a send failure is
        // printed and swallowed.
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        Map<String, String> map = new HashMap<>(2);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG USER INFO REVIEW SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())){
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendUserInfoReviewFailEmail(CardMerchantUserTable userTable, Long reason) throws ServiceException {
        // Same reason lookup as the other refusal mails: Chinese text for CN users, English
        // otherwise, and empty when the id is null or unknown.
        String reasonsRefusal = "";
        if(reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if(rejectTable != null){
                if(CountryUtil.isCN(userTable.getCountry())){
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }
            }
        }
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG USER INFO REVIEW FAILURE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_FAIL);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())){
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendApplyCardReviewEmail(CardApplyTable applyTable) throws ServiceException {
        // Goes to the reviewer addresses held in APPLY_CARD_REVIEW_EMAIL rather than to the
        // applicant; a missing config throws.
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(applyTable.getUniqueId());
        SysConfigTable emailConfigTable = sysConfigService.getByCode("APPLY_CARD_REVIEW_EMAIL");
        if (emailConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", userTable.getEmail());
        map.put("V_FIRST_NAME_V", userTable.getFirstName());
        map.put("V_LAST_NAME_V", userTable.getLastName());
        map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
        map.put("V_PHONE_V", userTable.getMobile());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(applyTable.getAddTime()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD APPLY CARD REVIEW");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.APPLY_CARD_REVIEW);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("APPLY_CARD_REVIEW");
        sysEmailSendEntity.setUsers(emailConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


 /**
     * 开卡成功
     *
     * @param cardTable ~
     */
    private void sendOpenCardSuccessEmail(UcardCardTable cardTable) throws ServiceException {
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
        String cardNumber = MaskUtil.mask(cardTable.getCardNumber(), 6, 4);

        WasabiThird3dsTransactionEntity entity = new WasabiThird3dsTransactionEntity();
        entity.setCId(null);
        entity.setCardNo(cardTable.getCardNo());
        String activationCode = "";
        // If the lookup throws, the code stays empty and the mail still goes out with an empty
        // code; only a record whose value is null stops the mail.
        try {
            BaseResultDto<WasabiThird3dsTransactionDto> dto = this.getActivationCode(entity);
            activationCode = dto.getData().getValues();
        } catch (Exception e) {
            log.error("开卡成功发送邮件 - 查询卡激活码失败", e);
        }
        if (activationCode == null) {
            return;
        }
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(4);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_ACTIVATION_CODE_V", activationCode);
        map.put("V_CARD_NUMBER_V", cardNumber);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD OPEN CARD SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.OPEN_CARD_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开卡审批不通过
     *
     * @param userTable ~
     * @param reason    ~
     */
    private void sendOpenCardApprovalFailEmail(CardMerchantUserTable userTable, Long reason) throws ServiceException {
        // The refusal reason is looked up by id and localised by country, as in the other refusal
        // mails.
        String reasonsRefusal = "";
        if (reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if (rejectTable != null) {
                if(CountryUtil.isCN(userTable.getCountry())) {
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }
            }
        }

        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD OPEN CARD APPROVAL FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.OPEN_CARD_FAIL);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("OPEN_CARD_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 激活卡成功
     *
     * @param cardTable ~
     */
    private void sendActivateCardSuccessEmail(UcardCardTable cardTable) throws ServiceException {
        // Sent once a card turns success, from activateCallback or rechargeDefaultAmount, with the
        // masked card number.
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
        String cardNumber = MaskUtil.mask(cardTable.getCardNumber(), 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", cardNumber);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD ACTIVATE CARD SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.ACTIVATE_CARD_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("ACTIVATE_CARD_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("ACTIVATE_CARD_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 充值审核邮件
     *
     * @param userTable ~
     * @param cardNumber ~
     * @param amount ~
     * @param fee ~
     * @param applyTime ~
     */
    private void sendRechargeReviewEmail(CardMerchantUserTable userTable,String cardNumber, BigDecimal amount, BigDecimal fee, Date applyTime) throws ServiceException {
        // Goes to the reviewers in RECHARGE_CARD_REVIEW_EMAIL with amount, fee and apply time; a
        // missing config throws and rolls back cardDeposit.
        SysConfigTable emailConfigTable = sysConfigService.getByCode("RECHARGE_CARD_REVIEW_EMAIL");
        if(emailConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(10);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
        map.put("V_FIRST_NAME_V", userTable.getFirstName());
        map.put("V_LAST_NAME_V", userTable.getLastName());
        map.put("V_EMAIL_V", userTable.getEmail());
        map.put("V_PHONE_V", userTable.getMobile());
        map.put("V_CARD_NUMBER_V", String.valueOf(cardNumber));
        map.put("V_AMOUNT_V", String.valueOf(amount));
        map.put("V_FEE_V", String.valueOf(fee));
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(applyTime));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD RECHARGE REVIEW");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.RECHARGE_CARD_REVIEW);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("RECHARGE_CARD_REVIEW");
        sysEmailSendEntity.setUsers(emailConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 卡充值成功
     *
     * @param userTable ~
     */
    private void sendCardRechargeSuccessEmail(CardMerchantUserTable userTable, CardRechargeOrderTable orderTable) throws ServiceException {
        // Shows the amounts stored on the order, its currencies and the formatted transaction time
        // as the success time.
        String number = MaskUtil.mask(orderTable.getCardNumber(), 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(9);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", number);
        map.put("V_AMOUNT_V", String.valueOf(orderTable.getAmount()));
        map.put("V_FEE_V", String.valueOf(orderTable.getFee()));
        map.put("V_CURRENCY_TYPE_V", orderTable.getCurrency());
        map.put("V_RECEIVED_AMOUNT_V", String.valueOf(orderTable.getReceivedAmount()));
        map.put("V_RECEIVED_CURRENCY_TYPE_V", orderTable.getReceivedCurrency());
        map.put("V_SUCCESS_TIME_V", orderTable.getTransactionTime());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD RECHARGE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_RECHARGE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 卡充值审核失败
     *
     * @param userTable ~
     * @param orderTable ~
     */
    private void sendCardRechargeReviewFailEmail(CardMerchantUserTable userTable, CardRechargeOrderTable orderTable, Long reason) throws ServiceException {
        // The reason id is optional: cardDepositApprove passes it only when approveDesc is
        // numeric.
        String reasonsRefusal = "";
        if (reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if (rejectTable != null) {
                if(CountryUtil.isCN(userTable.getCountry())) {
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }
            }
        }

        String number = MaskUtil.mask(orderTable.getCardNumber(), 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", number);
        map.put("V_AMOUNT_V", String.valueOf(orderTable.getAmount()));
        map.put("V_FEE_V", String.valueOf(orderTable.getFee()));
        map.put("V_CURRENCY_TYPE_V", orderTable.getCurrency());
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD RECHARGE REVIEW FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_RECHARGE_REVIEW_FAIL);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_FAIL_REVIEW_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_RECHARGE_FAIL_REVIEW_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 卡密码修改成功
     *
     * @param userTable ~
     */
    private void sendCardUpdatePasswordSuccessEmail(CardMerchantUserTable userTable, String cardNumber) throws ServiceException {
        // Sent from updatePin on an immediate success and from the update_pin notification.
        String number = MaskUtil.mask(cardNumber, 6, 4);
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_CARD_NUMBER_V", number);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CARD UPDATE PASSWORD SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CARD_PASSWORD_UPDATE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CARD_PASSWORD_UPDATE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CARD_PASSWORD_UPDATE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户上传证件信息通知
     *
     * @param userTable ~
     */
    private void sendUserUploadPhotoEmail(CardMerchantUserTable userTable) throws ServiceException {
        // Sent only when uploadCardPhotoManually switches photoStatus on.
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());

        Map<String, String> map = new HashMap<>(2);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG USER UPLOAD PHOTO");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_UPLOAD_PHOTO);
        sysEmailSendEntity.setMap(map);
        if(CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("USER_UPLOAD_PHOTO_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_UPLOAD_PHOTO_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveCardTypeList() throws ServiceException {
        // Delegates to the no-argument getCardTypeList, which replaces the stored category-2 card
        // types with the issuer's list.
        getCardTypeList();
    }

    /**
     * The enabled card types, each with where the user stands with it.
     */
    @Override
    public List<CardTypeUserDto> getCardTypeList(CardTypeEntity entity) throws Exception {
        List<CardTypeUserDto> dtos = new ArrayList<>();
        for (CardTypeTable table : cardTypeRepository.getByEnableStatus(1)) {
            // The entity is reused for each type with its cardTypeId set. The mapper's status row,
            // if any, supplies the user-specific fields, and copyProperties then overwrites any
            // shared names with the card type's values.
            entity.setCardTypeId(table.getCardTypeId());
            CardTypeUserDto dto = cardMerchantUserMapper.getCardTypeStatus(entity);
            if (dto == null) {
                dto = new CardTypeUserDto();
            }
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Reads the physical card's delivery from the work orders; until it is received (4) the
     * check comes round again a day later.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateCardLogisticsStatus(UcardCardTable ucardCardTable) throws ServiceException {
        UcardCardTable cardTable = cardRepository.findByCardNo(ucardCardTable.getCardNo());
        if (cardTable == null) {
            return;
        }
        WasabiWorkListEntity entity = new WasabiWorkListEntity();
        entity.setCardNo(cardTable.getCardNo());
        // The last work order for this card with a logistics status wins. Until it reads 4, the
        // card is re-queued through CARD_LOGISTICS_STATUS_UPDATE with a delay of 1000 × 60 × 60 ×
        // 24 = 86,400,000 ms.
        for (WasabiWorkSubmitAndListDto dto : workList(entity).getData()) {
            if (cardTable.getCardNo().equals(dto.getCardNo()) && dto.getLogisticsStatus() != null) {
                cardTable.setLogisticsStatus(dto.getLogisticsStatus());
            }
        }
        cardTable.setModifyTime(new Date());
        cardRepository.save(cardTable);
        if (!"4".equals(cardTable.getLogisticsStatus())) {
            mqSendService.send("CARD_LOGISTICS_STATUS_UPDATE", JSONObject.toJSONString(cardTable), 1000L * 60 * 60 * 24);
        }
    }

    /**
     * Asks the issuer to cancel the card; the card's cancelStatus follows the issuer's answer
     * and then its cancel notification.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardCancel(WasabiCancelEntity entity) throws Exception {
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (cardTable == null) {
            throw new ServiceException("卡不存在");
        }
        // Nothing on the card changes before the cancel call returns. cancelStatus takes the
        // immediate status, and cardStatus becomes cancel only through the cancel notification.
        WasabiDepositDto dto = wasabiDocumentApiService.cardCancel(entity);
        cardTable.setCancelStatus(dto.getStatus());
        cardTable.setModifyTime(new Date());
        cardRepository.save(cardTable);
        return BaseResultDto.success(dto);
    }

    @Override
    public ResultWithPagerDto<CardWithdrawDto> queryCardWithdrawPage(CardWithdrawPageEntity entity) throws ServiceException {
        // Standard count-then-page query over stored card withdrawals.
        Integer count = cardWithdrawMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        return ResultWithPagerDto.success(pageDto, cardWithdrawMapper.pageList(entity));
    }

    @Override
    public ResultWithPagerDto<Card3dsTransactionDto> queryCard3dsTransactionPage(Card3dsTransactionPageEntity entity) throws ServiceException {
        // Standard count-then-page query over stored 3DS transactions.
        Integer count = card3dsTransactionMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        return ResultWithPagerDto.success(pageDto, card3dsTransactionMapper.pageList(entity));
    }

    /**
     * Sets the cardholder's own recharge and remittance rates; unset rates fall back to the
     * global ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardUserRateConfig(CardUserRateConfigEntity entity) throws ServiceException {
        CardMerchantUserTable userTable = merchantUsereRepository.findByUniqueId(entity.getUniqueId());
        if (userTable == null) {
            throw ServiceException.exception("user_not_exist_error");
        }
        // All three rates are overwritten, with null when the entity leaves one unset.
        userTable.setCardRechargeFeeRate(entity.getCardRechargeFeeRate());
        userTable.setGlobalFeeRate(entity.getGlobalFeeRate());
        userTable.setGlobalFixedFee(entity.getGlobalFixedFee());
        userTable.setModifyTime(new Date());
        merchantUsereRepository.save(userTable);
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CardApplyDto> getCardApplyPageList(CardApplyPageEntity entity) throws ServiceException {
        // Delegates to UcardService, which holds the shared list queries for both card
        // implementations.
        return ucardService.getCardApplyPageList(entity);
    }

    @Override
    public BaseReportResultDto<List<CardRechargeOrderDto>, CardRechargeOrderSumDto> queryRechargePageList(CardRechargePageEntity entity) throws ServiceException {
        return ucardService.queryRechargePageList(entity);
    }

    @Override
    public List<CardCountryDto> getCardCountryList(CardCountryEntity entity) {
        return ucardService.getCardCountryList(entity);
    }

    @Override
    public ResultWithPagerDto<CardTransacOrderDto> getTransacOrderPageList(CardTransacOrderPageEntity entity) throws ServiceException {
        return ucardService.getTransacOrderPageList(entity);
    }

    @Override
    public ResultWithPagerDto<CardTypeDto> getCardTypePageList(CardTypePageEntity entity) throws ServiceException {
        return ucardService.getCardTypePageList(entity);
    }

    @Override
    public ResultWithPagerDto<MerchantUserDto> getMerchantUserPageList(MerchantUserPageEntity entity) throws ServiceException {
        return ucardService.getMerchantUserPageList(entity);
    }

    @Override
    public ResultWithPagerDto<UcardCardDto> getCardPageList(CardPageEntity entity) throws ServiceException {
        return ucardService.getCardPageList(entity);
    }

    @Override
    public List<UcardCardDto> getCardList(CardPageEntity entity) {
        try {
            // The interface method declares no checked exception, so the ServiceException is
            // wrapped in IllegalStateException to pass through.
            return ucardApiService.getCardList(entity);
        } catch (ServiceException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public UcardCardDto getCardSingle(SingleLongEntity entity) throws ServiceException {
        // Delegates to UcardApiService; its ServiceException passes straight through, since this
        // method declares it.
        return ucardApiService.getCardSingle(entity);
    }

    @Override
    public CardTransacOrderDto getTransactionSingle(SingleLongEntity entity) throws ServiceException {
        return ucardApiService.getTransactionSingle(entity);
    }
}
