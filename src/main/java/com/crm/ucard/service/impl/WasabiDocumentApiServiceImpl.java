/*
 * Wraps each endpoint of the remote card platform used here in one method that posts a signed
 * request, checks the reply's signature and maps the JSON reply into the project's DTOs. Nearly
 * every method follows the same path: get a WasabiConfig (from the stored row through
 * getWasabiConfig, or from the caller), post with WasabiCommonUtil to apiUrl plus one endpoint
 * path, run verifySignature against wsbPublicKey, then parse the body as ResultData and branch on
 * isSuccess. Methods differ mainly in how they report failure: some return BaseResultDto.error,
 * some throw, one returns null, and some hand back the unchecked ResultData. A few response fields
 * are RSA-decrypted with the merchant private key before they are returned. Nothing is kept
 * between calls except the injected services and the upload root.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.configuration.LocaleMessage;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAccountInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardSensitiveDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardTypesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFileUploadDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFreezeAndUnfreezeV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMobileAreaCodeDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOpenCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRegionDto;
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
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableBankCitiesEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableFieldParamsEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCancelEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCityEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiHolderQueryEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiOpenCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionDetailEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkSubmitEntity;
import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.SysUcardConfigService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * A Spring singleton, so the injected fields below are shared by all callers; every method builds
 * its own request and keeps no per-call state in fields.
 */
@Service
public class WasabiDocumentApiServiceImpl implements WasabiDocumentApiService {
    private static final Logger log = LoggerFactory.getLogger(WasabiDocumentApiServiceImpl.class);

    /**
     * Within this class these credential constants are read only by the static getConfig; the
     * instance methods take their keys from the stored configuration returned by getWasabiConfig.
     */
    public static final String MERCHANT_API_KEY = "YOUR_MERCHANT_API_KEY";
    public static final String MERCHANT_PRIVATE_KEY = "YOUR_MERCHANT_PRIVATE_KEY";
    /**
     * Base64 public-key text: MERCHANT_PUBLIC_KEY fills publicKey and WSB_PUBLIC_KEY fills
     * wsbPublicKey, which is the key verifySignature checks platform replies against.
     */
    public static final String MERCHANT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIsnp775RQSgoFahLdNQ9wPvGhGBObQpuDvqVT9hZXIuRJ6f61ol6U3hH+58ClW1A8HNA1/X51fNYVmrOqeJgBr5uUFEwaGbBdcKl6f83OGXdLIowlBMCRFgSfW06At9Cga2lBgTmrIHzl5hFpNwWf4xiu6tCR4WD4LmR/Zmb9pQIDAQAB";
    public static final String WSB_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyyPUFA1Zu2GFS2DdPL6xP5bGmPG9dFMSXpDy3GykW/lL4VR24UsjKs5h6g8OfSOuOze3yC4jWE/IBW5/L9xM9kGvFQK/S1zr44hMnDn+7S5MSi+jnZDRIrCRQJTqkwfpy39h2cQ4xlHKfbEjkkeo5ZQ0VFgRHYPr7b10l+3j8gwIDAQAB";
    /**
     * ENDPOINT and MERCHANT_TAG are not final and are read each time getConfig runs, so a
     * reassignment affects only configs built afterwards; the merchant tag becomes the prefix
     * argument to the generated merchant order numbers.
     */
    public static String ENDPOINT = "https://sandbox-api-merchant.wasabicard.com";
    public static String MERCHANT_TAG = "CWG";
    public static void main(String[] args) {
    }

    /**
     * Supplies the stored configuration row that getWasabiConfig turns into a WasabiConfig on
     * every request.
     */
    @Autowired
    private SysUcardConfigService sysUcardConfigService;
    /**
     * Resolves the localized size and extension messages thrown by validatedFile.
     */
    @Autowired
    private LocaleMessage localeMessage;
    /**
     * Root folder for uploads, "./upload" unless the property is set; uploadFile joins it to the
     * given path with plain string concatenation.
     */
    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    /**
     * Builds a complete WasabiConfig from the class constants and a fixed set of endpoint paths,
     * without touching the stored configuration row. Each path is later appended to apiUrl by the
     * request methods, so the path names set here must match the getters those methods call.
     */
    public static WasabiConfig getConfig() throws ServiceException {
        WasabiConfig config = new WasabiConfig();
        config.setApiUrl(ENDPOINT);
        config.setApiKey(MERCHANT_API_KEY);
        config.setPrivateKey(MERCHANT_PRIVATE_KEY);
        config.setPublicKey(MERCHANT_PUBLIC_KEY);
        config.setWsbPublicKey(WSB_PUBLIC_KEY);
        config.setMerchantTag(MERCHANT_TAG);
        // Every path starts with a slash and is joined to apiUrl with no separator, so apiUrl must
        // not end in a slash or requests would go to a double-slash URL.
        config.setRegionUrl("/merchant/core/mcb/common/region");
        config.setCityUrl("/merchant/core/mcb/common/city");
        config.setCityV2Url("/merchant/core/mcb/common/v2/city");
        config.setMobileAreaUrl("/merchant/core/mcb/common/mobileAreaCode");
        config.setFileUploadUrl("/merchant/core/mcb/common/file/upload");
        config.setWorkSubmitUrl("/merchant/core/mcb/work/submit");
        config.setWorkListUrl("/merchant/core/mcb/work/list");
        config.setAccountInfoUrl("/merchant/core/mcb/account/info");
        config.setWalletDepositUrl("/merchant/core/mcb/account/walletDeposit");
        config.setWalletDepositTransactionUrl("/merchant/core/mcb/account/walletDepositTransaction");
        config.setCardTypesUrl("/merchant/core/mcb/card/v2/cardTypes");
        config.setOpenCardUrl("/merchant/core/mcb/card/openCard");
        config.setActiveCardUrl("/merchant/core/mcb/card/physicalCard/activeCard");
        config.setCardInfoUrl("/merchant/core/mcb/card/info");
        config.setCardBalanceInfoUrl("/merchant/core/mcb/card/balanceInfo");
        // The v2 freeze and unfreeze paths serve freezeV2 and unfreezeV2; the card paths that
        // follow feed the card lifecycle methods in the same order.
        config.setCardFreezeV2Url("/merchant/core/mcb/card/v2/freeze");
        config.setCardUnfreezeV2Url("/merchant/core/mcb/card/v2/unfreeze");
        config.setCardDepositUrl("/merchant/core/mcb/card/deposit");
        config.setUpdatePinUrl("/merchant/core/mcb/card/physicalCard/updatePin");
        config.setCardTransactionUrl("/merchant/core/mcb/card/transaction");
        config.setCardAuthTransactionUrl("/merchant/core/mcb/card/authTransaction");
        config.setThird3dsTransactionUrl("/merchant/core/mcb/card/third3dsTransaction");
        config.setHolderOccupationsUrl("/merchant/core/mcb/card/holder/occupations");
        // Holder create and update use the v2 paths, matching createHolderV2 and updateHolderV2;
        // holder query stays on the unversioned path used by getHolderInfo.
        config.setHolderCreateV2Url("/merchant/core/mcb/card/holder/v2/create");
        config.setHolderUpdateV2Url("/merchant/core/mcb/card/holder/v2/update");
        config.setHolderQueryUrl("/merchant/core/mcb/card/holder/query");
        config.setCardSensitiveUrl("/merchant/core/mcb/card/sensitive");
        config.setCardWithdrawUrl("/merchant/core/mcb/card/withdraw");
        config.setCardCancelUrl("/merchant/core/mcb/card/cancel");
        // The gt paths serve the remittance lookups, transfer, list, detail and RFI methods at the
        // end of the class.
        config.setAvailableCurrenciesUrl("/merchant/core/mcb/gt/template/availableCurrencies");
        config.setAvailableFieldParamsUrl("/merchant/core/mcb/gt/template/availableFieldParams");
        config.setStatesUrl("/merchant/core/mcb/gt/template/states");
        config.setAvailableBankCitiesUrl("/merchant/core/mcb/gt/template/availableBankCities");
        config.setExchangeRateUrl("/merchant/core/mcb/gt/transaction/exchangeRate");
        config.setTransactionTransferUrl("/merchant/core/mcb/gt/transaction/transfer");
        config.setTransactionListUrl("/merchant/core/mcb/gt/transaction/list");
        config.setTransactionDetailUrl("/merchant/core/mcb/gt/transaction/detail");
        config.setSubmitRfiUrl("/merchant/core/mcb/gt/transaction/submitRfi");
        return config;
    }

    /**
     * Rejects a platform reply whose signature does not match its body. Callers must run it on the
     * raw TwoTuple before trusting any parsed data; getFirst is passed to RsaUtils.verify together
     * with the body from getSecond and the platform public key.
     */
    @Override
    public void verifySignature(TwoTuple<String, String> result, String publicKey) throws Exception {
        // The body is parsed only to read the success flag; the typed parse happens again in each
        // caller after this check passes.
        ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
        // Only successful replies are verified. A failure reply returns from here normally and the
        // caller then handles it through its own isSuccess branch.
        if (resultData.isSuccess()) {
            boolean verify = RsaUtils.verify(result.getSecond(), publicKey, result.getFirst());
            log.info("验证签名:{}", verify);
            if (!verify) {
                // In callers that wrap their work in try/catch, this exception is caught and
                // replaced by that method's own fixed failure message; the signature message
                // survives only in the log.
                throw new ServiceException("验证签名失败");
            }
        }

    }

    /**
     * Reads the live configuration for every call instead of caching it in a field, so a changed
     * row is picked up by the next request made through this service.
     */
    @Override
    public WasabiConfig getWasabiConfig() throws Exception {
        // The row is looked up by the fixed code "WASABI_CARD", and its value column holds the
        // whole WasabiConfig as JSON.
        SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("WASABI_CARD");
        if(sysUcardConfigTable == null) {
            // A missing row stops the request before any network call, with the "system_error"
            // message key.
            throw ServiceException.exception("system_error");
        }
        // JSON properties with no matching field are ignored, and config fields absent from the
        // JSON stay null, which would then break the URL building in the callers.
        return JSON.parseObject(sysUcardConfigTable.getValue(), WasabiConfig.class);
    }

    /**
     * 获取国家/地区列表
     */
    @Override
    public BaseResultDto<List<WasabiRegionDto>> getRegionList() throws Exception {
        // The config is loaded outside the try block, so a missing config row reaches the caller
        // as its own ServiceException instead of the generic list failure thrown below.
        WasabiConfig config = getWasabiConfig();
        try {
            // This two-argument post sends no request body, because the region list takes no
            // filter.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getRegionUrl(), config);
            // The logged tuple holds both the signature and the full reply body.
            log.info("result:{}", result);

            // Verification runs before the typed parse, so a reply with a bad signature is never
            // turned into DTOs.
            verifySignature(result, config.getWsbPublicKey());
            // The anonymous TypeReference keeps the generic type at runtime, so fastjson builds
            // WasabiRegionDto elements instead of plain JSONObject entries.
            ResultData<List<WasabiRegionDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiRegionDto>>>() {
            });
            // A platform-side failure is returned as an error result carrying the platform's
            // message; only transport, signature or parse problems throw.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiRegionDto> list = resultData.getData();
                return BaseResultDto.success(list);
            }
        } catch (Exception e) {
            // The catch covers signature failures too, and every one of them is rethrown as the
            // same fixed message while the real cause goes only to the log.
            log.error("获取国家/地区列表失败", e);
            throw new ServiceException("获取国家/地区列表失败");
        }

    }

    /**
     * 获取城市列表
     */
    @Override
    public BaseResultDto<List<WasabiCityDto>> getCityList(WasabiCityEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The filter entity is serialized with fastjson defaults, so its null fields are left
            // out of the request body.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCityUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiCityDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCityDto>>>() {
            });
            // Same reporting rule as getRegionList: a platform failure becomes
            // BaseResultDto.error, and local failures become the fixed exception.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiCityDto> list = resultData.getData();
                return BaseResultDto.success(list);
            }
        } catch (Exception e) {
            log.error("获取城市列表失败", e);
            throw new ServiceException("获取城市列表失败");
        }
    }

    /**
     * 获取城市列表v2版本
     */
    @Override
    public BaseResultDto<List<WasabiCityV2Dto>> getCityV2List(WasabiCityEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Same request as getCityList with the same entity type, but it uses the v2 path and
            // parses into WasabiCityV2Dto.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCityV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiCityV2Dto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCityV2Dto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiCityV2Dto> list = resultData.getData();
                return BaseResultDto.success(list);
            }
        } catch (Exception e) {
            log.error("获取城市列表v2失败", e);
            throw new ServiceException("获取城市列表v2失败");
        }
    }

    /**
     * 获取手机区号列表
     */
    @Override
    public BaseResultDto<List<WasabiMobileAreaCodeDto>> getMobileAreaCode() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The area code list is requested with no body, like the region list.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getMobileAreaUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiMobileAreaCodeDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiMobileAreaCodeDto>>>() {
            });
            // A platform failure comes back as an error result rather than an exception.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiMobileAreaCodeDto> list = resultData.getData();
                return BaseResultDto.success(list);
            }
        } catch (Exception e) {
            log.error("获取手机区号列表失败", e);
            throw new ServiceException("获取手机区号列表失败");
        }
    }

    /**
     * 文件上传
     */
    @Override
    public String uploadFile(String path,String category) throws Exception {
        // There is no try block here, so the remote message, signature failures and file errors
        // all reach the caller unchanged instead of being replaced by a fixed message.
        WasabiConfig config = getWasabiConfig();
        // The path is appended directly to UPLOAD, so it must begin with a separator: with the
        // default root, "/a.png" resolves to "./upload/a.png", while "a.png" would give
        // "./uploada.png".
        File file = FileProcessUtil.getFile(UPLOAD + path);
        Map<String, String> paramMap = new HashMap<>();
        // The category goes out as a multipart form field next to the file.
        paramMap.put("category", category);
        // postFile sends the file as multipart instead of a JSON body; the reply is signed and
        // verified like every other endpoint.
        TwoTuple<String, String> result = WasabiCommonUtil.postFile(config.getApiUrl() + config.getFileUploadUrl(), file, paramMap, config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFileUploadDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFileUploadDto>>() {
        });
        // A failure reply is thrown with the platform's own message, which the caller sees
        // directly.
        if(!resultData.isSuccess()){
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFileUploadDto dto = resultData.getData();
        // Only the platform file id is returned; that id, not the local path, is what later
        // requests refer to.
        return dto.getFileId();
    }

    @Override
    public void validatedFile(MultipartFile file) throws ServiceException {
        // The limit is counted in megabytes and is also printed in the error message.
        int size = 20;
        String regex = "jpg|png|pdf";
        // The byte limit is size * 1000 * 1024, so 20 gives 20,480,000 bytes: a file of 20,480,000
        // bytes passes and one of 20,480,001 bytes is rejected.
        if (file.getSize() > size * 1000 * 1024) {
            // The localized message has the numeric limit and "MB" appended, for example the size
            // text followed by "20MB".
            throw new ServiceException(localeMessage.getMessage("upload_file_size_max") + size + "MB");
        }
        // The name is lowercased first so the extension check ignores case: "scan.PDF" is tested
        // as "pdf".
        String fileName = file.getOriginalFilename().toLowerCase();
        // The text after the last dot must match the whole regex, so exactly jpg, png or pdf
        // passes and "photo.jpeg" fails; a name with no dot gives lastIndexOf -1, so the whole
        // name is tested.
        if (!fileName.substring(fileName.lastIndexOf(".") + 1).matches(regex)) {
            // The second argument is passed as the fallback for the message lookup, and the
            // allowed pattern is appended after a space so the user sees the accepted types.
            throw ServiceException.exception(localeMessage.getMessage("upload_file_regex", "upload_file_regex") + " " + regex);
        }
    }

    /**
     * 提交工单
     */
    @Override
    public BaseResultDto<WasabiWorkSubmitAndListDto> workSubmit(WasabiWorkSubmitEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The ticket entity is sent as JSON, and the created ticket comes back in the same DTO
            // type that workList uses for its records.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWorkSubmitUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiWorkSubmitAndListDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiWorkSubmitAndListDto>>() {
            });
            // A rejected ticket is reported as an error result carrying the platform message, not
            // as an exception.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                WasabiWorkSubmitAndListDto dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("提交工单失败", e);
            throw new ServiceException("提交工单失败");
        }
    }

    /**
     * 获取工单列表
     */
    @Override
    public BaseResultDto<List<WasabiWorkSubmitAndListDto>> workList(WasabiWorkListEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWorkListUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            // The reply is parsed without a generic type and has no isSuccess branch; the data
            // object is re-parsed from its string form to reach the paged records.
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            // When the reply carries no data, calling toString on null throws, and the catch below
            // turns that into the generic list failure.
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            JSONArray records = data.getJSONArray("records");
            // Only the records are returned; the paging totals in the reply are dropped.
            List<WasabiWorkSubmitAndListDto> dtos = records.toJavaList(WasabiWorkSubmitAndListDto.class);
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取工单列表失败", e);
            throw new ServiceException("获取工单列表失败");
        }
    }

    /**
     * 获取账户商户账户列表
     */
    @Override
    public BaseResultDto<List<WasabiAccountInfoDto>> queryMerchantAccount() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The merchant account list takes no request body.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAccountInfoUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiAccountInfoDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiAccountInfoDto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiAccountInfoDto> list = resultData.getData();
                return BaseResultDto.success(list);
            }
        } catch (Exception e) {
            log.error("获取账户资产信息列表失败", e);
            throw new ServiceException("获取账户资产信息列表失败");
        }
    }

    /**
     * 钱包充值
     */
    @Override
    public BaseResultDto<WasabiWalletDepositDto> walletDeposit(WasabiWalletDepositEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Order numbers and amounts are whatever the caller put in the entity; nothing is
            // generated or checked here.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWalletDepositUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiWalletDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiWalletDepositDto>>() {
            });
            // A refused deposit is an error result with the platform message, so callers must
            // check the result instead of catching an exception.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                WasabiWalletDepositDto dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("钱包充值失败", e);
            throw new ServiceException("钱包充值失败");
        }
    }

    /**
     * 获取钱包充值记录列表
     */
    @Override
    public ResultWithPagerDto<WasabiWalletDepositTransactionDto> getWalletDepositTransactionList(WasabiWalletDepositTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Paging values are copied from the page object into the request fields the platform
            // reads, widened to long: current 2 and row 20 send pageNum 2 and pageSize 20.
            entity.setPageNum((long) entity.getPage().getCurrent());
            entity.setPageSize((long) entity.getPage().getRow());
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWalletDepositTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            // Parsed untyped with no isSuccess branch; a failure reply without data ends in the
            // catch block through the toString call.
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            // The pager is built from the request page and the reported total before the empty
            // check, so an empty result still carries paging info.
            PageDto pageDto = PageDto.format(entity, total);
            // With no total or a total of zero, the page is returned with no records and the
            // records array is never read.
            if (total == null || total <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiWalletDepositTransactionDto> dtos = records.toJavaList(WasabiWalletDepositTransactionDto.class);
            // Records are mapped to DTOs and returned together with the pager built above.
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("获取钱包充值记录列表失败", e);
            throw new ServiceException("获取钱包充值记录列表失败");
        }

    }

    /**
     * 获取支持的卡BIN列表
     */
    @Override
    public List<WasabiCardTypesDto> getCardTypeList() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardTypesUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiCardTypesDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCardTypesDto>>>() {
            });
            // This exception is thrown inside the try block, so the catch below replaces the
            // platform message with the fixed one and keeps the original only in the log.
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            } else {
                return resultData.getData();
            }
        } catch (Exception e) {
            log.error("获取支持的卡BIN列表失败", e);
            throw new ServiceException("获取支持的卡BIN列表失败");
        }
    }

    @Override
    public ResultData<List<WasabiOpenCardDto>> openCard(WasabiOpenCardEntity entity,WasabiConfig config) throws ServiceException {
        try {
            // The open-card entity is sent as it is; no order number is generated here, unlike
            // activeCard, cardCancel and updatePin.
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

    @Override
    public List<WasabiHolderQueryDto> getHolderInfo(WasabiHolderQueryEntity entity,WasabiConfig config) throws ServiceException {
        try {
            // Also uses a caller-supplied config and has no isSuccess branch; it reads the records
            // array out of the paged data.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderQueryUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            JSONArray records = data.getJSONArray("records");
            // Only the records are returned, without the paging totals; a reply without data fails
            // in the toString call and becomes the fixed holder-list error.
            List<WasabiHolderQueryDto> dtos = records.toJavaList(WasabiHolderQueryDto.class);
            return dtos;
        } catch (Exception e) {
            log.error("获取持卡人列表失败", e);
            throw new ServiceException("获取持卡人列表失败");
        }
    }

    /**
     * 激活卡
     */
    @Override
    public WasabiActiveCardDto activeCard(WasabiActiveCardEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        // A new merchant order number is generated on every call and replaces any value the caller
        // set, so calling again submits a request under a different order number.
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getActiveCardUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiActiveCardDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiActiveCardDto>>() {
            });
            // A refused activation is thrown inside the try block and is therefore reported as the
            // fixed activation failure.
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            } else {
                return resultData.getData();
            }
        } catch (Exception e) {
            log.error("激活卡失败", e);
            throw new ServiceException("激活卡失败");
        }
    }

    /**
     * 查询卡对象信息
     */
    @Override
    public WasabiCardInfoDto getCardInfo(WasabiCardInfoEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The card is identified by whatever the entity carries; its cardNo is used only in
            // the failure log.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardInfoUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiCardInfoDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiCardInfoDto>>() {
            });
            // A platform failure returns null instead of throwing, so every caller must check for
            // null; only local failures throw.
            if (!resultData.isSuccess()) {
                log.error("获取卡信息失败,cardNo{},message{}", entity.getCardNo(), resultData.getMsg());
                return null;
            } else {
                WasabiCardInfoDto dto = resultData.getData();
                return dto;
            }
        } catch (Exception e) {
            log.error("获取卡信息失败", e);
            throw new ServiceException("获取卡信息失败");
        }
    }

    /**
     * 查询卡敏感信息
     */
    @Override
    public WasabiCardSensitiveDto getCardSensitive(WasabiBalanceInfoEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Reuses the balance-info entity type as the request, so the card is identified the
            // same way as in getBalanceInfo.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardSensitiveUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiCardSensitiveDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiCardSensitiveDto>>() {
            });
            // As in getCardInfo, a platform refusal yields null after logging the card number.
            if (!resultData.isSuccess()) {
                log.error("获取卡敏感信息失败,cardNo{},message{}", entity.getCardNo(), resultData.getMsg());
                return null;
            }
            WasabiCardSensitiveDto dto = resultData.getData();

            // 解密敏感信息
            dto.setCvv(RsaUtils.decryptPrivateKey(dto.getCvv(), config.getPrivateKey()));
            // The other three fields get the same private-key decryption. Any decrypt error falls
            // into the catch block, so the caller gets either a fully decrypted dto or the fixed
            // exception, never a partly decrypted one.
            dto.setExpireDate(RsaUtils.decryptPrivateKey(dto.getExpireDate(), config.getPrivateKey()));
            dto.setCardNumber(RsaUtils.decryptPrivateKey(dto.getCardNumber(), config.getPrivateKey()));
            dto.setActivateUrl(RsaUtils.decryptPrivateKey(dto.getActivateUrl(), config.getPrivateKey()));

            // The returned dto holds the card details in plain text, decrypted with the merchant
            // private key from the stored config.
            return dto;
        } catch (Exception e) {
            log.error("获取卡敏感信息失败", e);
            throw new ServiceException("获取卡敏感信息失败");
        }
    }

    /**
     * 获取卡余额信息
     */
    @Override
    public BaseResultDto<WasabiBalanceInfoDto> getBalanceInfo(WasabiBalanceInfoEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Queries one card's balance; the entity is sent as it is.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardBalanceInfoUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiBalanceInfoDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiBalanceInfoDto>>() {
            });
            // A platform failure becomes an error result, so callers must inspect the result
            // instead of relying on an exception.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                WasabiBalanceInfoDto dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("获取卡余额失败", e);
            throw new ServiceException("获取卡余额失败");
        }
    }

    /**
     * 冻结卡
     */
    @Override
    public WasabiFreezeAndUnfreezeV2Dto freezeV2(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        // No try block: transport errors, signature failures and the platform's refusal message
        // all reach the caller unchanged.
        WasabiConfig config = getWasabiConfig();
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardFreezeV2Url(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFreezeAndUnfreezeV2Dto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFreezeAndUnfreezeV2Dto>>() {
        });
        if (!resultData.isSuccess()) {
            // The platform message is thrown as it is, so callers see the real reason the freeze
            // was refused.
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFreezeAndUnfreezeV2Dto dto = resultData.getData();
        return dto;
    }

    /**
     * 解冻卡
     */
    @Override
    public WasabiFreezeAndUnfreezeV2Dto unfreezeV2(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        // Mirror of freezeV2 on the unfreeze path, with the same direct propagation of the
        // platform message.
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardUnfreezeV2Url(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFreezeAndUnfreezeV2Dto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFreezeAndUnfreezeV2Dto>>() {
        });
        // Thrown directly with the platform message because nothing here catches it.
        if (!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFreezeAndUnfreezeV2Dto dto = resultData.getData();
        return dto;
    }

    /**
     * 充值
     */
    @Override
    public ResultData<WasabiDepositDto> cardDeposit(WasabiBalanceEntity entity,WasabiConfig config) throws ServiceException {
        try {

            // Posts with the caller-supplied config; the amount and order fields come only from
            // the entity.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {
            });
            // This throw is caught below, so a refused deposit reaches the caller as the fixed
            // deposit failure. It also means that whenever this method returns, the ResultData's
            // isSuccess is true.
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            }
            return resultData;
        } catch (Exception e) {
            log.error("充值失败", e);
            throw new ServiceException("充值失败");
        }
    }

    /**
     * 销卡
     */
    @Override
    public WasabiDepositDto cardCancel(WasabiCancelEntity entity) throws Exception {
        try {
            // The config is loaded inside the try block here, so even a missing config row is
            // reported as the fixed cancel failure.
            WasabiConfig config = getWasabiConfig();
            // A fresh order number replaces any caller value, so each call is a separate cancel
            // request.
            entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardCancelUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            // The cancel reply is parsed into the same DTO type used for deposits.
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {
            });
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            }
            WasabiDepositDto dto = resultData.getData();
            return dto;
        } catch (Exception e) {
            log.error("销卡失败", e);
            throw new ServiceException("销卡失败");
        }
    }

    /**
     * 扣款
     */
    @Override
    public ResultData<WasabiDepositDto> withdraw(WasabiBalanceEntity entity,WasabiConfig config) throws Exception {
        try {
            // Uses the caller's config and returns the ResultData without checking isSuccess,
            // unlike cardDeposit, so callers must test the flag before treating the withdrawal as
            // done.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardWithdrawUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {
            });
            return resultData;
        } catch (Exception e) {
            log.error("卡扣款失败", e);
            throw new ServiceException("卡扣款失败");
        }
    }

    /**
     * 更新实体卡PIN
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public WasabiUpdatePinDto updatePin(WasabiUpdatePinEntity entity) throws Exception {
        // Rollback covers any exception that escapes, and every failure path here escapes as an
        // exception, including the platform's own refusal.
        WasabiConfig config = getWasabiConfig();
        // A new order number is generated for each PIN change, overriding any caller value.
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getUpdatePinUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUpdatePinDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUpdatePinDto>>() {
            });
            // A refused PIN change is caught below and reported with the fixed message.
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            } else {
                WasabiUpdatePinDto dto = resultData.getData();
                return dto;
            }
        } catch (Exception e) {
            log.error("更新实体卡PIN失败", e);
            throw new ServiceException("更新实体卡PIN失败");
        }

    }

    /**
     * 获取卡交易列表
     */
    @Override
    public List<WasabiTransactionDto> getCardTransactionList(WasabiTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        // Paging is forced to page 1 with 10 rows, overriding the caller's values, so at most the
        // first ten transactions are returned.
        entity.setPageNum(1L);
        entity.setPageSize(10L);
        // No try block: every failure, including the platform message, propagates unchanged.
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardTransactionUrl(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
        // Unlike most untyped parses in this class, the success flag is checked before the data is
        // read.
        if (!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        JSONObject data = JSON.parseObject(resultData.getData().toString());
        Integer total = data.getInteger("total");
        // Collections.emptyList is immutable, so callers must not add to the result.
        if (total == null || total <= 0) {
            return Collections.emptyList();
        }
        // Records are mapped straight to DTOs; the paging totals are not returned.
        JSONArray records = data.getJSONArray("records");
        List<WasabiTransactionDto> dtos = records.toJavaList(WasabiTransactionDto.class);
        return dtos;
    }

    /**
     * 获取卡授权交易记录列表
     */
    @Override
    public BaseResultDto<List<WasabiAuthTransactionDto>> getAuthTransactionList(WasabiAuthTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Uses the caller's paging as it is, unlike the card and 3DS transaction lists.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardAuthTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            // Parsed untyped without an isSuccess branch; the data string is re-parsed to reach
            // the total and records.
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            if (total == null || total <= 0) {
                // Thrown inside the try block, so "no data" reaches the caller as the generic list
                // failure, where the other list methods return an empty result instead.
                throw new ServiceException("数据不存在");
            }
            JSONArray records = data.getJSONArray("records");
            // Records are wrapped in a success result without the paging totals.
            List<WasabiAuthTransactionDto> dtos = records.toJavaList(WasabiAuthTransactionDto.class);
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取卡授权交易记录列表失败", e);
            throw new ServiceException("获取卡授权交易记录列表失败");
        }
    }

    /**
     * 获取卡3ds交易记录列表
     */
    @Override
    public List<WasabiThird3dsTransactionDto> getThird3dsTransactionList(WasabiThird3dsTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Paging is forced to page 1 with 10 rows, so only the first ten 3DS records are
            // fetched whatever the caller asked for.
            entity.setPageNum(1L);
            entity.setPageSize(10L);
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getThird3dsTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            // A missing or zero total returns an immutable empty list instead of failing.
            Integer total = data.getInteger("total");
            if (total == null || total <= 0) {
                return Collections.emptyList();
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiThird3dsTransactionDto> dtos = records.toJavaList(WasabiThird3dsTransactionDto.class);
            if (CollectionUtils.isNotEmpty(dtos)) {
                for (WasabiThird3dsTransactionDto dto: dtos) {
                    // The values field is decrypted only when it is neither null nor empty, so
                    // records with nothing encrypted pass through untouched.
                    if (StringUtils.isNotEmpty(dto.getValues())) {
                        // Each record is decrypted in place with the merchant private key; one
                        // decrypt failure turns the whole call into the fixed 3DS failure.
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

    /**
     * 获取职业信息列表
     */
    @Override
    public List<WasabiOccupationsDto> getHolderOccupations() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderOccupationsUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiOccupationsDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiOccupationsDto>>>() {
            });
            if (!resultData.isSuccess()) {
                // Thrown inside the try block, so the platform message is replaced by the fixed
                // occupation-list message.
                throw ServiceException.exception(resultData.getMsg());
            } else {
                return resultData.getData();
            }
        } catch (Exception e) {
            log.error("更新职业信息列表失败", e);
            throw new ServiceException("更新职业信息列表失败");
        }
    }

    @Override
    public ResultData<WasabiUserDto> createHolderV2(WasabiUserEntity entity,WasabiConfig config) throws Exception {
        try {
            // The caller supplies the config; the holder entity is sent as it is.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderCreateV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUserDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUserDto>>() {
            });

            // Returned unchecked, so the caller must test isSuccess and read the message itself.
            return resultData;
        } catch (Exception e) {
            log.error("创建持卡人V2失败", e);
            throw new ServiceException("创建持卡人V2失败");
        }
    }

    @Override
    public ResultData<WasabiUserDto> updateHolderV2(WasabiUserEntity entity,WasabiConfig config) throws ServiceException {
        try {
            // Same contract as createHolderV2 on the update path: caller-supplied config and an
            // unchecked ResultData.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderUpdateV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUserDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUserDto>>() {
            });
            // The caller decides how to handle a refused update, since nothing here checks the
            // success flag.
            return resultData;
        } catch (Exception e) {
            log.error("修改持卡人 V2失败", e);
            throw new ServiceException("修改持卡人 V2失败");
        }
    }

    /**
     * 查询激活码
     */
    @Override
    public WasabiThird3dsTransactionDto getActivationCode(WasabiThird3dsTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Reuses the 3DS transaction endpoint with paging fixed to page 1 and 10 rows.
            entity.setPageNum(1L);
            entity.setPageSize(10L);
            // The type filter is forced to "activation_code", overriding any type the caller set,
            // so only activation code records come back.
            entity.setType("activation_code");
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getThird3dsTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            // An empty result is thrown inside the try block and reaches the caller as the fixed
            // activation-code failure.
            if (total == null || total <= 0) {
                throw ServiceException.exception("未查询到激活码");
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiThird3dsTransactionDto> dtos = records.toJavaList(WasabiThird3dsTransactionDto.class);
            WasabiThird3dsTransactionDto dto = null;
            if (CollectionUtils.isNotEmpty(dtos)) {
                // Only the first record is used; if the total is positive but the records array is
                // empty, null is returned.
                dto = dtos.get(0);
                if (StringUtils.isNotEmpty(dto.getValues())) {
                    // The code in values is decrypted with the merchant private key, and only when
                    // it is present.
                    dto.setValues(RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey()));
                }
            }
            return dto;
        } catch (Exception e) {
            log.error("查询激活码失败", e);
            throw new ServiceException("查询激活码失败");
        }
    }

    /**
     * 全球速汇-查询支持的币种
     */
    @Override
    public BaseResultDto<List<WasabiAvailableCurrenciesDto>> getAvailableCurrencies() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The currency list takes no request body.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableCurrenciesUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiAvailableCurrenciesDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiAvailableCurrenciesDto>>>() {
            });
            // A platform failure becomes an error result rather than an exception.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            List<WasabiAvailableCurrenciesDto> dtos = resultData.getData();
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("全球速汇-查询支持的币种失败", e);
            throw new ServiceException("全球速汇-查询支持的币种失败");
        }
    }

    /**
     * 全球速汇-查询币种发送交易需要的字段
     */
    @Override
    public BaseResultDto<WasabiAvailableFieldParamsDto> getAvailableFieldParams(WasabiAvailableFieldParamsEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The entity selects which currency's field requirements are returned.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableFieldParamsUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiAvailableFieldParamsDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiAvailableFieldParamsDto>>() {
            });
            // Same error-result reporting as getAvailableCurrencies.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiAvailableFieldParamsDto dto = resultData.getData();
            return BaseResultDto.success(dto);

        } catch (Exception e) {
            log.error("全球速汇-查询币种发送交易需要的字段失败", e);
            throw new ServiceException("全球速汇-查询币种发送交易需要的字段失败");
        }
    }

    /**
     * 全球速汇-查询省份/州列表
     */
    @Override
    public BaseResultDto<List<WasabiStatesDto>> getStates() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The state list is requested without a body.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getStatesUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiStatesDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiStatesDto>>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiStatesDto> dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("全球速汇-查询省份/州列表失败", e);
            throw new ServiceException("全球速汇-查询省份/州列表失败");
        }
    }

    /**
     * 全球速汇-查询银行城市名单
     */
    @Override
    public BaseResultDto<List<WasabiMethodDto>> getAvailableBankCities(WasabiAvailableBankCitiesEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The reply data is parsed as a list of WasabiMethodDto.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableBankCitiesUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiMethodDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiMethodDto>>>() {
            });
            // A platform failure becomes an error result with its message.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiMethodDto> dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("全球速汇-查询银行城市名单失败", e);
            throw new ServiceException("全球速汇-查询银行城市名单失败");
        }

    }

    /**
     * 全球速汇-查询法币汇率
     */
    @Override
    public BaseResultDto<List<WasabiExchangeRateDto>> getExchangeRate() throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The exchange rates are requested without a body and come back as a list.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getExchangeRateUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiExchangeRateDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiExchangeRateDto>>>() {
            });
            // A platform failure is reported through the error result.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                List<WasabiExchangeRateDto> dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("全球速汇-查询法币汇率失败", e);
            throw new ServiceException("全球速汇-查询法币汇率失败");
        }
    }

    /**
     * 全球速汇-下单
     */
    @Override
    public WasabiTransactionTransferDto transactionTransfer(WasabiTransactionTransferEntity entity,WasabiConfig config) throws Exception {
        // Uses the caller's config and has no try block, so transport, signature and platform
        // failures reach the caller unchanged; no order number is generated here.
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionTransferUrl(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiTransactionTransferDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionTransferDto>>() {
        });
        // The platform's refusal message is thrown as it is, so the caller sees the real reason.
        if (!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiTransactionTransferDto dto = resultData.getData();
        return dto;
    }

    /**
     * 全球速汇-交易记录查询
     */
    @Override
    public BaseResultDto<WasabiTransactionTransferDto> getTransactionList(WasabiTransactionListEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The data is parsed as one WasabiTransactionTransferDto, not as a list, and the
            // paging values come only from the entity.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionListUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiTransactionTransferDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionTransferDto>>() {
            });
            // A platform failure becomes an error result.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                WasabiTransactionTransferDto dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("全球速汇-交易记录查询失败", e);
            throw new ServiceException("全球速汇-交易记录查询失败");
        }
    }

    /**
     * 全球速汇-交易详情查询
     */
    @Override
    public BaseResultDto<WasabiTransactionDetailDto> getTransactionDetail(WasabiTransactionDetailEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // The entity identifies the transaction whose detail is requested.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionDetailUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiTransactionDetailDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionDetailDto>>() {
            });
            // Same error-result reporting as the other remittance queries.
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            } else {
                WasabiTransactionDetailDto dto = resultData.getData();
                return BaseResultDto.success(dto);
            }
        } catch (Exception e) {
            log.error("全球速汇-交易详情查询失败", e);
            throw new ServiceException("全球速汇-交易详情查询失败");
        }
    }

    /**
     * 全球速汇-提交合规性检查资料
     */
    @Override
    public BaseResultDto transactionSubmitRfi(WasabiTransactionSubmitRfiEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        try {
            // Sends the compliance documents described by the entity.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getSubmitRfiUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            // A raw ResultData is enough, since only the success flag is read.
            ResultData resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData>() {
            });
            if (!resultData.isSuccess()) {
                // Thrown inside the try block, so a refusal reaches the caller as the fixed
                // submission failure.
                throw new ServiceException(resultData.getMsg());
            } else {
                // Success carries no data; the caller learns only that the submission was
                // accepted.
                return BaseResultDto.success();

            }
        } catch (Exception e) {
            log.error("全球速汇-提交合规性检查资料失败", e);
            throw new ServiceException("全球速汇-提交合规性检查资料失败");
        }
    }
}
