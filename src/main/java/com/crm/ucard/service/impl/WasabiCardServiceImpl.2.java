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
import com.crm.rely.backend.core.dto.wasabi.WasabiCardTypeHolderMetadataDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardTypesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCityV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFileUploadDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMobileAreaCodeDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRegionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWalletDepositTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiWorkSubmitAndListDto;
import com.crm.rely.backend.core.entity.wasabi.WasabiCityEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWalletDepositTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWorkSubmitEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardCountryTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardCountryMapper;
import com.crm.ucard.dao.mapper.CardTypeMapper;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private CardCountryMapper cardCountryMapper;

    @Autowired
    private LocaleMessage localeMessage;

    @Autowired
    private CardTypeMapper cardTypeMapper;

    @Value("${web.upload-path:./upload}")
    private String UPLOAD;

    /**
     * Checks the response signature only when the body parses as a success. Failed responses are
     * returned unverified, so their msg reaches callers unchecked. The second tuple element is the
     * body that gets verified, and the first is passed to RsaUtils.verify as the signature.
     */
    public static void verifySignature(TwoTuple<String, String> result, String publicKey) throws Exception {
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

    /**
     * Reads the WASABI_CARD row on every call, so a config change applies to the next request
     * without a restart. A missing row fails with the system_error key.
     */
    public WasabiConfig getWasabiConfig() throws ServiceException {
        String code = "WASABI_CARD";
        SysConfigTable sysConfigTable = sysConfigService.getByCode(code);
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        WasabiConfig wasabiConfig = JSON.parseObject(sysConfigTable.getValue(), WasabiConfig.class);
        return wasabiConfig;
    }

    @Override
    public BaseResultDto<List<WasabiRegionDto>> getRegionList() throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getRegionUrl(), config);
            log.info("result:{}", result);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiRegionDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiRegionDto>>>() {
            });
            // A remote business failure comes back as an error result rather than an exception.
            // Only transport, parse and signature problems reach the catch.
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

    /**
     * The delete runs before any remote call. If a later fetch or insert throws, the category 2
     * rows stay deleted and nothing replaces them.
     */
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
        // Collectors.toMap throws on a duplicate area code key and on a null code value. One bad
        // entry aborts the whole refresh after the delete.
        Map<String, String> areaCodeMap = areaCodeDtos.stream().collect(Collectors.toMap(WasabiMobileAreaCodeDto::getAreaCode, WasabiMobileAreaCodeDto::getCode));

        //城市数据
        WasabiCityEntity entity = new WasabiCityEntity();
        List<WasabiCityDto> cityDtos = this.getCityList(entity).getData();
        // City rows are added before region rows. A city gets its country as pcode and has no
        // standard or area code.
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

        // Region rows carry no pcode. The area code is looked up with the region code as key and
        // stays null when there is no match.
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

        // Inserts run chunk by chunk, so each batchSave receives only part of the list.
        List<List<CardCountryTable>> lists = ListSplitUtil.split(tables);

        for (List<CardCountryTable> list : lists) {
            cardCountryMapper.batchSave(list);
        }

    }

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
        // Unlike the other calls, this one lets exceptions pass through unwrapped. A remote
        // failure throws with the remote message instead of returning an error result.
        WasabiConfig config = getWasabiConfig();

        // The path is appended directly to the upload root with no separator. With the default
        // root, "/a.png" becomes "./upload/a.png", so the path must start with a separator.
        File file = FileProcessUtil.getFile(UPLOAD + path);

        Map<String, String> paramMap = new HashMap<>();
        // Every upload is sent with the category "card".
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
        int size = 20;
        String regex = "jpg|png|pdf";
        // The limit is 20 * 1000 * 1024 = 20,480,000 bytes. That is slightly below 20 * 1024 *
        // 1024 = 20,971,520, although the message says 20MB.
        if (file.getSize() > size * 1000 * 1024) {
            throw new ServiceException(localeMessage.getMessage("upload_file_size_max") + size + "MB");
        }
        //非法文件不给上传
        String fileName = file.getOriginalFilename().toLowerCase();
        // The extension is the text after the last dot, lower-cased, and it must match one
        // alternative in full. For example, "scan.PDF" gives "pdf" and passes, "a.tar.png" gives
        // "png" and passes, and "photo.jpeg" fails. A name with no dot is tested whole, because
        // lastIndexOf returns -1 and +1 makes it 0.
        if (!fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).matches(regex)) {
            // The second argument is the fallback text used when the key has no translation.
            throw ServiceException.exception(localeMessage.getMessage("upload_file_regex", "upload_file_regex") + " " + regex);
        }
    }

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

    @Override
    public BaseResultDto<List<WasabiWorkSubmitAndListDto>> workList(WasabiWorkListEntity entity) throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWorkListUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            // The success flag is not checked here. The data payload is serialized and parsed
            // again, and only its records array is returned; the paging fields in it are dropped.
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
            // The page values are copied onto pageNum and pageSize before serialization, because
            // those are the fields sent in the request body.
            entity.setPageNum((long) entity.getPage().getCurrent());
            entity.setPageSize((long) entity.getPage().getRow());
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getWalletDepositTransactionUrl(), JSON.toJSONString(entity), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);


            JSONObject data = JSON.parseObject(resultData.getData().toString());

            Integer total = data.getInteger("total");
            // The pager is built before the total check, so an empty result still carries the
            // requested paging.
            PageDto pageDto = PageDto.format(entity, total);
            // A null or non-positive total returns without touching records, so a missing records
            // array is never read in that case.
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

    @Override
    public void getCardTypeList() throws ServiceException {

        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardTypesUrl(), config);

            verifySignature(result, config.getWsbPublicKey());

            ResultData<List<WasabiCardTypesDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiCardTypesDto>>>() {
            });
            // A remote failure throws before the delete, so the existing card type rows stay in
            // place.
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
                // Properties are copied by matching name. The list fields are then set again as
                // comma-joined strings, for example ["a","b"] becomes "a,b".
                BeanUtils.copyProperties(cardTypeDto, table);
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

                // Metadata is copied second, so any property it shares by name with the card type
                // overwrites the value copied above.
                BeanUtils.copyProperties(holderMetadataDto, table);

                // intValue keeps only the low 32 bits of the id.
                table.setCardTypeId(cardTypeDto.getCardTypeId().intValue());
                // Category 2 is the value whose rows this service deletes and rewrites, both here
                // and in the country table.
                table.setCardCategory(2);
                table.setAddTime(now);
                tables.add(table);
            }

            // All card types go in one batchSave call, not in split chunks like the country rows.
            cardTypeMapper.batchSave(tables);

        } catch (Exception e) {
            log.error("获取支持的卡BIN列表失败", e);
            throw new ServiceException("获取支持的卡BIN列表失败");
        }
    }
}
