package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldAvailableDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiStatesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesPageListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableBankCitiesEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableFieldParamsEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalAvailableBankCitiesTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardAvailableBankCitiesMapper;
import com.crm.ucard.dao.mapper.CardAvailableCurrenciesMapper;
import com.crm.ucard.dao.mapper.CardCurrenciesFieldAvailableMapper;
import com.crm.ucard.dao.mapper.CardCurrenciesFieldMapper;
import com.crm.ucard.dao.mapper.CardGlobalStatesMapper;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesFieldAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesFieldRepository;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.WasabiCommonUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private CardGlobalCurrenciesFieldAvailableRepository currenciesFieldAvailableRepository;
    @Autowired
    private CardGlobalCurrenciesFieldRepository currenciesFieldRepository;
    @Autowired
    private CardGlobalCurrenciesRepository currenciesRepository;
    @Autowired
    private CardGlobalStatesMapper cardGlobalStatesMapper;
    @Autowired
    private CardAvailableCurrenciesMapper currenciesMapper;
    @Autowired
    private CardAvailableBankCitiesMapper bankCitiesMapper;
    @Autowired
    private CardCurrenciesFieldAvailableMapper fieldAvailableMapper;
    @Autowired
    private CardCurrenciesFieldMapper currenciesFieldMapper;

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
        // Only a non-empty states list fills countryCodeMap. It maps each country standard code to
        // the code of the first state listed for it, and the merge function drops later duplicates
        // so toMap never throws on a repeated country. When the list is empty the map stays null
        // and every bank-city lookup below is skipped.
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
        // With no currencies the method still succeeds, and the cleared currency, field,
        // field-value and bank-city tables are committed empty.
        if(CollectionUtils.isEmpty(currenciesDtos)){
            return BaseResultDto.success();
        }

        //根据币种的支持维度进行去重
        List<CardGlobalCurrenciesTable> currenciesTables = currenciesDtos.stream().map(currenciesDto -> {
            CardGlobalCurrenciesTable currenciesTable = new CardGlobalCurrenciesTable();
            BeanUtils.copyProperties(currenciesDto,currenciesTable);

            // transferType and payoutMethod are read without a null check. A currency lacking
            // either raises NullPointerException here, which rolls back the whole refresh.
            currenciesTable.setTransferTypeId(currenciesDto.getTransferType().getValueId());
            currenciesTable.setTransferTypeValue(currenciesDto.getTransferType().getValue());
            currenciesTable.setPayoutMethodId(currenciesDto.getPayoutMethod().getValueId());
            currenciesTable.setPayoutMethodValue(currenciesDto.getPayoutMethod().getValue());

            currenciesTable.setAddTime(new Date());

            return currenciesTable;
        }).distinct().collect(Collectors.toList());

        if(CollectionUtils.isNotEmpty(currenciesTables)){
            // Bank cities from all currencies are collected here and saved in one batched pass
            // after the loop, unlike fields, which are saved per currency.
            List<CardGlobalAvailableBankCitiesTable> bankCitiesTables = new ArrayList<>();
            for(CardGlobalCurrenciesTable currenciesTable : currenciesTables){

                //查询用币种需要哪些字段
                WasabiAvailableFieldParamsEntity fieldParamsEntity = new WasabiAvailableFieldParamsEntity();
                fieldParamsEntity.setPayoutCurrency(currenciesTable.getPayoutCurrency());
                fieldParamsEntity.setTransferType(currenciesTable.getTransferTypeId());
                fieldParamsEntity.setPayoutMethod(currenciesTable.getPayoutMethodId());
                // The remote field lookup runs before the currency row is saved, so a thrown
                // ServiceException leaves no partial row for this currency.
                WasabiAvailableFieldParamsDto availableFieldParamsDto = this.getAvailableFieldParams(fieldParamsEntity).getData();

                //持久化currenciesTable
                CardGlobalCurrenciesTable currenciesTableResult = currenciesRepository.save(currenciesTable);
                // This generated id is the foreign key written into each field row below, so the
                // currency must be saved before its fields.
                Long currenciesTableId = currenciesTableResult.getId();//其主键id

                List<WasabiFieldParamsDto> fieldParams = availableFieldParamsDto.getFieldParams();
                if(CollectionUtils.isNotEmpty(fieldParams)){
                    // Duplicate field entries from the remote list are dropped, so each distinct
                    // field is stored once per currency.
                    fieldParams = fieldParams.stream().distinct().collect(Collectors.toList());
                    for(WasabiFieldParamsDto fieldParamsDto : fieldParams){
                        CardGlobalCurrenciesFieldTable currenciesFieldTable = new CardGlobalCurrenciesFieldTable();
                        BeanUtils.copyProperties(fieldParamsDto,currenciesFieldTable);

                        currenciesFieldTable.setPayoutCurrencyId(currenciesTableId);//字段所属pay currency主键

                        currenciesFieldTable.setAddTime(new Date());

                        //持久化currenciesFieldTable
                        CardGlobalCurrenciesFieldTable currenciesFieldTableResult = currenciesFieldRepository.save(currenciesFieldTable);
                        // The saved field's id becomes the fieldId of its selectable values, so
                        // the field must be saved before them.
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
                                // Values are inserted in chunks from ListSplitUtil rather than one
                                // statement per list.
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

                            // Each city row keeps the currency and parent code that were sent in
                            // the request, not values from the response.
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

    @Override
    public ResultWithPagerDto<WasabiAvailableCurrenciesListDto> getCurrenciesPageList(CardCurrenciesPageListEntity entity) throws ServiceException {
        try{
            // A null or non-positive count returns the page metadata with no rows and skips the
            // page query. Any exception is logged with its cause and rethrown under a fixed
            // message.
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
        // Only currencies whose status is "online" appear in the dropdown.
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
        List<WasabiFieldDto> dtos = currenciesFieldMapper.findAllByCurrencies(entity);
        if(CollectionUtils.isNotEmpty(dtos)){
            for(WasabiFieldDto dto : dtos){
                // One query per field loads its selectable values. A field with none keeps
                // availableDtos unset rather than an empty list.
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
     * Each remote call below follows the same steps: post, check the signature with the configured
     * public key, then parse. A business failure reported by the remote side returns an error
     * result. Transport, signature or parse exceptions become a ServiceException whose cause is
     * only logged.
     */
    public BaseResultDto<List<WasabiAvailableCurrenciesDto>> getAvailableCurrencies() throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            // This overload posts without a request body, unlike the lookups that send the entity
            // as JSON.
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getAvailableCurrenciesUrl(), config);
            // The signature is checked before the body is parsed, so an unverified response never
            // reaches JSON.parseObject.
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

    public BaseResultDto<WasabiAvailableFieldParamsDto> getAvailableFieldParams(WasabiAvailableFieldParamsEntity entity) throws ServiceException {
        WasabiConfig config = this.getWasabiConfig();
        try {
            // The entity is serialized to JSON as the request body.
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

    /**
     * Unlike the other calls, this one takes its config from the caller and throws on a business
     * failure instead of returning an error result.
     */
    public WasabiTransactionTransferDto transactionTransfer(WasabiTransactionTransferEntity entity, WasabiConfig config) throws ServiceException {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionTransferUrl(), JSON.toJSONString(entity), config);
            verifySignature(result,config.getWsbPublicKey());
            ResultData<WasabiTransactionTransferDto> resultData = JSON.parseObject(result.getSecond(),new TypeReference<ResultData<WasabiTransactionTransferDto>>(){});
            if(!resultData.isSuccess()){
                // This exception is caught just below, logged, and replaced with the generic
                // message, so callers see only the generic text while the remote message stays in
                // the log.
                throw new ServiceException(resultData.getMsg());
            }
            WasabiTransactionTransferDto dto = resultData.getData();
            return dto;
        }catch (Exception e){
            log.error("全球速汇-发送交易失败",e);
            throw new ServiceException("全球速汇-发送交易失败");
        }
    }

}
