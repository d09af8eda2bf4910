/*
 * Runs cross-border transfer orders against the remote API behind wasabiDocumentApiService, and
 * keeps local copies of that API's reference data. saveAvailableCurrencies rebuilds the currency
 * and field tables and the Redis field cache, then publishes the currency rows on
 * SAVE_GLOBAL_BANK_CITIES; saveGlobalStates takes the same list to rebuild the state and bank-city
 * tables. queryExchangeRate combines a payout-currency rate, per-combination and global fee
 * configs and merchant rates into quotas and a fee. An order is created with its amount plus fee
 * taken from a wallet or a card. It is then approved (sent remotely), rejected or cancelled, with
 * refundTransacOrder returning the money, and supplementaryData answers compliance requests.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.dto.ucard.GlobalCalculateFeeDto;
import com.crm.rely.backend.core.dto.ucard.GlobalCurrenciesDropdownListDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDataAvailableDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDataDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.GlobalQueryExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.GlobalReceiverUserDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldAvailableDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldParamsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiFieldInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiInfosDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiStatesDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCancelOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCreateOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesConfigEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesPageListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderApproveEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalReceiverUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableBankCitiesEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAvailableFieldParamsEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiInfosEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.enums.CardApproveStatusEnum;
import com.crm.rely.backend.core.enums.CardOperateTypeEnum;
import com.crm.rely.backend.core.enums.CardRechargeTypeEnum;
import com.crm.rely.backend.core.enums.CardWalletRecordTypeEnum;
import com.crm.rely.backend.core.enums.GlobalComplianceStatusEnum;
import com.crm.rely.backend.core.enums.GlobalOrderDeductionStatusEnum;
import com.crm.rely.backend.core.enums.GlobalOrderDeductionTypeEnum;
import com.crm.rely.backend.core.enums.GlobalOrderStatusEnum;
import com.crm.rely.backend.core.enums.GlobalPayoutMethodEnum;
import com.crm.rely.backend.core.enums.GlobalTransferTypeEnum;
import com.crm.rely.backend.core.pojo.table.ucard.CardFeeRateConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalAvailableBankCitiesTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalReceiverInfoTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardWithdrawTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.BeanUtilPlus;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardGlobalAvailableBankCitiesMapper;
import com.crm.ucard.dao.mapper.CardGlobalCurrenciesFieldMapper;
import com.crm.ucard.dao.mapper.CardGlobalCurrenciesMapper;
import com.crm.ucard.dao.mapper.CardGlobalOrderMapper;
import com.crm.ucard.dao.mapper.CardGlobalStatesMapper;
import com.crm.ucard.dao.mapper.CardMerchantUserMapper;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesRepository;
import com.crm.ucard.dao.repository.CardGlobalFeeRateConfigRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardWithdrawRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardGlobalReceiverInfoRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.service.GlobalService;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.crm.ucard.util.ObjectIdUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 速汇服务实现类
 */
@Service
public class GlobalServiceImpl implements GlobalService {
	private static final Logger log = LoggerFactory.getLogger(GlobalServiceImpl.class);

	/**
	 * Looks up cards by card number; the card's cardNo is what the remote balance, withdraw and
	 * deposit calls take.
	 */
	@Autowired
	private UcardCardRepository cardRepository;

	@Autowired
	private CardRechargeOrderRepository rechargeOrderRepository;

	@Autowired
	private CardMerchantUserRepository merchantUserRepository;

	@Autowired
	private CardOperateRepository cardOperateRepository;

	/**
	 * Wallets are found by an id parsed from the order's cardNumber when the deduction account
	 * type is "2".
	 */
	@Autowired
	private UcardWalletRepository ucardWalletRepository;

	@Autowired
	private UcardWalletRecordRepository ucardWalletRecordRepository;

	@Autowired
	private CardGlobalCurrenciesRepository globalCurrenciesRepository;

	@Autowired
	private CardGlobalOrderDataAvailableRepository globalOrderDataAvailableRepository;

	@Autowired
	private CardGlobalOrderDataRepository globalOrderDataRepository;

	@Autowired
	private CardGlobalOrderRepository globalOrderRepository;

	/**
	 * Holds the state rows that saveGlobalStates deletes and rebuilds in chunks.
	 */
	@Autowired
	private CardGlobalStatesMapper globalStatesMapper;

	@Autowired
	private CardGlobalCurrenciesMapper globalCurrenciesMapper;

	@Autowired
	private CardGlobalAvailableBankCitiesMapper globalAvailableBankCitiesMapper;

	/**
	 * Carries the SAVE_GLOBAL_BANK_CITIES message published near the end of
	 * saveAvailableCurrencies.
	 */
	@Autowired
	private MqSendService mqSendService;

	@Autowired
	private CardGlobalCurrenciesFieldMapper globalCurrenciesFieldMapper;

	@Autowired
	private CardGlobalOrderMapper globalOrderMapper;

	@Autowired
	private CardMerchantUserMapper merchantUserMapper;

	/**
	 * Fee and quota config rows: type "1" is one row looked up by type alone, and type "2" is
	 * keyed by payout currency, transfer type id and payout method id.
	 */
	@Autowired
	private CardGlobalFeeRateConfigRepository globalFeeRateConfigRepository;

	/**
	 * Saved receivers keyed by uniqueId, currency combination and receiver bank account number;
	 * only wallet-funded orders write them.
	 */
	@Autowired
	private UcardGlobalReceiverInfoRepository globalReceiverInfoRepository;

	@Autowired
	private CardWithdrawRepository withdrawRepository;

	@Autowired
	private WasabiDocumentApiService wasabiDocumentApiService;

	@Autowired
	private UcardEmailService ucardEmailService;

	/**
	 * Holds the WASABI_FIELDPARAMS list that saveCache writes and getGlobalFieldParams reads.
	 */
	@Autowired
	private RedisService redisService;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto saveCurrencies() throws Exception {
		return saveAvailableCurrencies();
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveGlobalStates(List<CardGlobalCurrenciesTable> currenciesTables) throws Exception {
		// 同步州表
		globalStatesMapper.deleteAll();
		Map<String, String> countryCodeMap = null;
		// The states table is already cleared when this call runs. An empty response therefore
		// returns with no states stored and leaves the bank-city table as it was.
		List<WasabiStatesDto> statesDtos = wasabiDocumentApiService.getStates().getData();
		if (CollectionUtils.isEmpty(statesDtos)) {
			log.error("同步州表数据和银行城市信息: 州数据为空");
			return;
		}

		// 分组
		List<List<WasabiStatesDto>> statesLists = ListSplitUtil.split(statesDtos);
		// ListSplitUtil.split breaks the list into chunks, so each batchSave inserts one chunk
		// rather than the whole list.
		for (List<WasabiStatesDto> statesList : statesLists) {
			// 同步州表
			globalStatesMapper.batchSave(statesList);
		}
		// Maps each countryStandardCode to the code of the first state seen for it, and ignores
		// later states of the same country. With states (US, AL) then (US, AK), US maps to AL, and
		// that code becomes the parentCodeId sent for every US currency row.
		countryCodeMap = statesDtos.stream().collect(Collectors.toMap(WasabiStatesDto::getCountryStandardCode,
				WasabiStatesDto::getCode, (existing, replacement) -> existing));

		// 同步银行城市信息
		List<CardGlobalAvailableBankCitiesTable> bankCitiesTables = new ArrayList<>();

		// One remote bank-city call is made per currency row with a non-empty payoutCurrency. A
		// country missing from countryCodeMap sends a null parentCodeId.
		for (CardGlobalCurrenciesTable currenciesTable : currenciesTables) {
			if (StringUtils.isNotEmpty(currenciesTable.getPayoutCurrency())) {
				WasabiAvailableBankCitiesEntity bankCitiesEntity = new WasabiAvailableBankCitiesEntity();
				bankCitiesEntity.setPayoutCurrency(currenciesTable.getPayoutCurrency());
				bankCitiesEntity.setParentCodeId(countryCodeMap.get(currenciesTable.getCountry()));
				List<WasabiMethodDto> data = wasabiDocumentApiService.getAvailableBankCities(bankCitiesEntity).getData();
				if (CollectionUtils.isNotEmpty(data)) {
					for (WasabiMethodDto methodDto : data) {
						// Each returned option becomes a row that carries the currency and
						// parentCodeId used for the request, with the option's valueId and value
						// as key and display text.
						CardGlobalAvailableBankCitiesTable bankCitiesTable = new CardGlobalAvailableBankCitiesTable();
						bankCitiesTable.setPayoutCurrency(bankCitiesEntity.getPayoutCurrency());
						bankCitiesTable.setParentCodeId(bankCitiesEntity.getParentCodeId());
						bankCitiesTable.setBankCitiesKey(methodDto.getValueId());
						bankCitiesTable.setBankCitiesValue(methodDto.getValue());
						bankCitiesTable.setAddTime(new Date());
						bankCitiesTables.add(bankCitiesTable);
					}
				}
			}
		}
		// The old bank-city rows are deleted only after every remote call has returned, so an
		// exception while collecting leaves them in place; rollbackFor Exception also undoes the
		// state rewrite in that case.
		globalAvailableBankCitiesMapper.deleteAll();
		if (CollectionUtils.isNotEmpty(bankCitiesTables)) {
			// 分组
			List<List<CardGlobalAvailableBankCitiesTable>> bankCitiesLists = ListSplitUtil.split(bankCitiesTables);
			for (List<CardGlobalAvailableBankCitiesTable> bankCitiesList : bankCitiesLists) {
				// 同步银行城市信息
				globalAvailableBankCitiesMapper.batchSave(bankCitiesList);
			}
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto saveAvailableCurrencies() throws Exception {
		// One timestamp is shared by every currency and field row written in this sync.
		Date now = new Date();
		List<WasabiAvailableCurrenciesDto> currenciesDtos = wasabiDocumentApiService.getAvailableCurrencies().getData();
		// Throwing here rolls back the transaction, so an empty remote list keeps the existing
		// currency and field tables.
		if (CollectionUtils.isEmpty(currenciesDtos)) {
			log.error("同步币种失败,币种信息为空");
			throw new ServiceException("同步币种失败,币种信息为空");
		}
		// Flattens the transferType and payoutMethod objects into id/value column pairs. distinct
		// then drops rows that CardGlobalCurrenciesTable.equals treats as the same.
		List<CardGlobalCurrenciesTable> currenciesTables = currenciesDtos.stream().map(currenciesDto -> {
			CardGlobalCurrenciesTable currenciesTable = new CardGlobalCurrenciesTable();
			BeanUtils.copyProperties(currenciesDto, currenciesTable);
			currenciesTable.setTransferTypeId(currenciesDto.getTransferType().getValueId());
			currenciesTable.setTransferTypeValue(currenciesDto.getTransferType().getValue());
			currenciesTable.setPayoutMethodId(currenciesDto.getPayoutMethod().getValueId());
			currenciesTable.setPayoutMethodValue(currenciesDto.getPayoutMethod().getValue());
			currenciesTable.setAddTime(now);
			return currenciesTable;
		}).distinct().collect(Collectors.toList());
		if (CollectionUtils.isEmpty(currenciesTables)) {
			log.error("同步币种失败,币种数据为空");
			throw new ServiceException("同步币种失败,币种数据为空");
		}
		List<WasabiFieldParamsDto> fieldParamList = new ArrayList<>();
		List<CardGlobalCurrenciesFieldTable> currenciesFieldTables = new ArrayList<>();
		// Currencies are deleted and reinserted, so every sync gives each combination a new id.
		// The field rows are rebuilt below to point at those new ids.
		globalCurrenciesMapper.deleteAll();
		for (CardGlobalCurrenciesTable currenciesTable : currenciesTables) {
			WasabiAvailableFieldParamsEntity fieldParamsEntity = new WasabiAvailableFieldParamsEntity();
			fieldParamsEntity.setPayoutCurrency(currenciesTable.getPayoutCurrency());
			fieldParamsEntity.setTransferType(currenciesTable.getTransferTypeId());
			fieldParamsEntity.setPayoutMethod(currenciesTable.getPayoutMethodId());
			// Field definitions are requested per combination of payout currency, transfer type id
			// and payout method id, with one remote call per row.
			WasabiAvailableFieldParamsDto availableFieldParamsDto = wasabiDocumentApiService
					.getAvailableFieldParams(fieldParamsEntity).getData();
			// 同步币种
			Long currenciesTableId = globalCurrenciesRepository.save(currenciesTable).getId();

			List<WasabiFieldParamsDto> fieldParams = availableFieldParamsDto.getFieldParams();
			if (CollectionUtils.isNotEmpty(fieldParams)) {
				// Duplicates within one combination are dropped. The same params are also gathered
				// across all combinations for the Redis cache.
				fieldParams = fieldParams.stream().distinct().collect(Collectors.toList());
				fieldParamList.addAll(fieldParams);
				for (WasabiFieldParamsDto fieldParamsDto : fieldParams) {
					CardGlobalCurrenciesFieldTable currenciesFieldTable = new CardGlobalCurrenciesFieldTable();
					List<WasabiMethodDto> selectValues = fieldParamsDto.getSelectValues();
					BeanUtils.copyProperties(fieldParamsDto, currenciesFieldTable);
					currenciesFieldTable.setPayoutCurrencyId(currenciesTableId);
					currenciesFieldTable.setAddTime(now);
					if (CollectionUtils.isNotEmpty(selectValues)) {
						// The option list is kept as a JSON string, which getCurrenciesFieldList
						// parses back into WasabiFieldAvailableDto objects. The list-typed
						// selectValues is not copied onto the String column by copyProperties, so
						// fields without options leave it null.
						currenciesFieldTable.setSelectValues(JSON.toJSONString(selectValues));
					}
					currenciesFieldTables.add(currenciesFieldTable);
				}
			}
		}
		// The field table is cleared after all currency rows are saved, then rebuilt in chunks
		// from the collected rows.
		globalCurrenciesFieldMapper.deleteAll();
		if (CollectionUtils.isNotEmpty(currenciesFieldTables)) {
			// 分组
			List<List<CardGlobalCurrenciesFieldTable>> lists = ListSplitUtil.split(currenciesFieldTables);
			for (List<CardGlobalCurrenciesFieldTable> fieldAvailableList : lists) {
				globalCurrenciesFieldMapper.batchSave(fieldAvailableList);
			}
		}

		// An empty list skips the cache write, so the previous WASABI_FIELDPARAMS entry stays in
		// Redis. The publish that follows sends the deduplicated currency rows, which is the same
		// List<CardGlobalCurrenciesTable> that saveGlobalStates takes.
		if (CollectionUtils.isNotEmpty(fieldParamList)) {
			// 缓存币种字段列表
			saveCache(fieldParamList);
		}

		// 同步银行城市
		mqSendService.send("SAVE_GLOBAL_BANK_CITIES", currenciesTables);
		return BaseResultDto.success();
	}

	/**
	 * Caches one definition per fieldName across all currency combinations; the first one seen
	 * wins and null fieldNames are dropped. Each entry is a copy with selectValues cleared, so the
	 * caller's objects keep their options. For params a(USD), a(EUR) and b, the cache holds a(USD)
	 * and b, in HashMap value order. Any failure is logged and swallowed, so a Redis problem never
	 * fails the sync or the read that triggered it.
	 */
	public void saveCache(List<WasabiFieldParamsDto> fieldParamList) {
		try {
			List<WasabiFieldParamsDto> distinctList = fieldParamList.stream().filter(dto -> dto.getFieldName() != null)
					.map(dto -> {
						WasabiFieldParamsDto newDto = new WasabiFieldParamsDto();
						BeanUtils.copyProperties(dto, newDto);
						newDto.setSelectValues(null);
						return newDto;
					}).collect(Collectors.toMap(WasabiFieldParamsDto::getFieldName, dto -> dto,
							(existing, replacement) -> existing // 保留已有的
					)).values().stream().collect(Collectors.toList());
			redisService.saveList("WASABI_FIELDPARAMS", distinctList);
		} catch (Exception e) {
			log.error("缓存币种字段列表失败", e);
		}
	}

	@Override
	public BaseResultDto getGlobalFieldParams() throws ServiceException {
		List<WasabiFieldParamsDto> fieldParamsDtos = redisService.getList("WASABI_FIELDPARAMS",
				WasabiFieldParamsDto.class);
		// Cache-aside read: on a miss, the distinct rows from the field table are returned and
		// written back through saveCache. The caller gets the mapper's objects as loaded, while
		// Redis gets the stripped copies.
		if (CollectionUtils.isEmpty(fieldParamsDtos)) {
			fieldParamsDtos = globalCurrenciesFieldMapper.getDistinctAll();
			if (CollectionUtils.isNotEmpty(fieldParamsDtos)) {
				saveCache(fieldParamsDtos);
			}
		}
		return BaseResultDto.success(fieldParamsDtos);
	}

	@Override
	public ResultWithPagerDto<WasabiAvailableCurrenciesListDto> getCurrenciesPageList(
			GlobalCurrenciesPageListEntity entity) throws ServiceException {
		try {
			// Counts first; a null or zero count returns an empty page without running pageList.
			// Any exception, including one from PageDto.format, is logged and replaced by the
			// global_currencies_list_error key.
			Integer count = globalCurrenciesMapper.countList(entity);
			PageDto pageDto = PageDto.format(entity, count);
			if (count == null || count <= 0) {
				return ResultWithPagerDto.success(pageDto);
			}
			List<WasabiAvailableCurrenciesListDto> dtos = globalCurrenciesMapper.pageList(entity);
			return ResultWithPagerDto.success(pageDto, dtos);
		} catch (Exception e) {
			log.error("币种分页列表查询失败", e);
			throw ServiceException.exception("global_currencies_list_error");
		}
	}

	@Override
	public BaseResultDto<WasabiAvailableCurrenciesListDto> getCurrenciesGlobalConfig() throws ServiceException {
		WasabiAvailableCurrenciesListDto dto = new WasabiAvailableCurrenciesListDto();
		// Reads the single type "1" row; when there is none, the caller gets an empty DTO rather
		// than an error.
		CardFeeRateConfigTable table = globalFeeRateConfigRepository.findByType("1");
		if (table != null) {
			BeanUtils.copyProperties(table, dto);
		}
		return BaseResultDto.success(dto);
	}

	@Override
	public BigDecimal getExchangeRateByCurrency(String payoutCurrency, String transferType, String payoutMethod)
			throws Exception {
		// Fetches the whole rate list on every call, then picks one entry by payout currency,
		// transfer type id and payout method id.
		BaseResultDto<List<WasabiExchangeRateDto>> wasabiResult = wasabiDocumentApiService.getExchangeRate();

		// 检查API调用是否成功
		if (wasabiResult.getCode() == 200 && wasabiResult.getData() != null) {
			// Keys join the three parts with "_", null parts become empty strings, and the first
			// rate wins on a duplicate key. A rate for USD, transfer type "1" and payout method
			// "2" is keyed "USD_1_2". One without a payout method is keyed "USD_1_" and matches
			// only a caller that passes a null method.
			List<WasabiExchangeRateDto> wasabiRates = wasabiResult.getData();

			// 构建包含三个参数的匹配Map
			Map<String, WasabiExchangeRateDto> wasabiMap = wasabiRates.stream()
					.collect(Collectors.toMap(
							rate -> String.join("_", rate.getPayoutCurrency() != null ? rate.getPayoutCurrency() : "",
									rate.getTransferType() != null ? rate.getTransferType().getValueId() : "",
									rate.getPayoutMethod() != null ? rate.getPayoutMethod().getValueId() : ""),
							rate -> rate, (existing, replacement) -> existing // 处理重复键，保留第一个
					));

			// 构建查询key
			String key = String.join("_", payoutCurrency != null ? payoutCurrency : "",
					transferType != null ? transferType : "", payoutMethod != null ? payoutMethod : "");

			// 查找匹配的汇率
			WasabiExchangeRateDto rateDto = wasabiMap.get(key);
			// The rate multiplies an order amount into the payout currency. Callers compute
			// transferAmount as amount × rate, and divide payout-currency quotas by it to get them
			// in order-amount terms.
			return rateDto.getExchangeRate();
		}

		// A non-200 code or null data throws with the API's own message.
		throw ServiceException.exception(wasabiResult.getMsg());
	}

	@Override
	public BaseResultDto<List<GlobalCurrenciesDropdownListDto>> getCurrenciesDropdown(
			GlobalCurrenciesDropdownEntity entity) throws ServiceException {
		// Returns the currency combinations with the requested status, straight from the mapper.
		List<GlobalCurrenciesDropdownListDto> dtos = globalCurrenciesMapper.findAllByStatus(entity.getStatus());
		return BaseResultDto.success(dtos);
	}

	@Override
	public BaseResultDto<List<WasabiFieldDto>> getCurrenciesFieldList(GlobalCurrenciesFieldListEntity entity)
			throws ServiceException {
		List<WasabiFieldDto> dtos = globalCurrenciesFieldMapper.findAllByCurrencies(entity.getPayoutCurrency(),
				entity.getTransferTypeId(), entity.getPayoutMethodId(), null);
		// Rows with an empty selectValues string keep availableDtos unset. The others get the JSON
		// stored by saveAvailableCurrencies parsed back into objects.
		if (CollectionUtils.isNotEmpty(dtos)) {
			for (WasabiFieldDto dto : dtos) {
				if (StringUtils.isNotEmpty(dto.getSelectValues())) {
					List<WasabiFieldAvailableDto> availableDtos = JSON.parseArray(dto.getSelectValues(),
							WasabiFieldAvailableDto.class);
					dto.setAvailableDtos(availableDtos);
				}
			}
		}

		return BaseResultDto.success(dtos);
	}

	@Override
	public GlobalQueryExchangeRateDto queryExchangeRate(GlobalQueryExchangeRateEntity entity) throws Exception {
		GlobalQueryExchangeRateDto result = new GlobalQueryExchangeRateDto();
		// Every quota below is derived from this rate. The currency row stores quotas in payout
		// currency, and dividing by the rate gives them in order-amount terms, cut down to 10
		// places. With maxQuota 50000 and rate 7.2, the derived maximum is 6944.4444444444.
		BigDecimal exchangeRate = getExchangeRateByCurrency(entity.getPayoutCurrency(), entity.getTransferTypeId(),
				entity.getPayoutMethodId());
		CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(entity.getUniqueId());
		// Per-combination config (type "2"); when present, its non-null values take precedence
		// over the currency row.
		CardFeeRateConfigTable configTable = globalFeeRateConfigRepository
				.getByPayoutCurrencyAndTransferTypeIdAndPayoutMethodIdAndType(entity.getPayoutCurrency(),
						entity.getTransferTypeId(), entity.getPayoutMethodId(), "2");
		CardGlobalCurrenciesTable currenciesTable = globalCurrenciesRepository
				.findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodId(entity.getPayoutCurrency(),
						entity.getTransferTypeId(), entity.getPayoutMethodId());
		// With no per-combination row, quotas and fees all come from the currency row.
		if (configTable == null) {
			configTable = new CardFeeRateConfigTable();
			configTable.setMinQuotaConfig(currenciesTable.getMinQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
			configTable.setMaxQuotaConfig(currenciesTable.getMaxQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
			configTable.setYearTransferAmountQuotaConfig(
					currenciesTable.getYearTransferAmountQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
			configTable.setFeeRateConfig(currenciesTable.getFeeRate());
			configTable.setFixedFeeConfig(currenciesTable.getFixedFee());
		}
		// A config row may set only some quotas, and each missing one is filled on its own from
		// the currency row. A minQuota of 1000 at rate 7.2 becomes 138.8888888888.
		if (configTable.getMinQuotaConfig() == null) {
			configTable.setMinQuotaConfig(currenciesTable.getMinQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
		}

		if (configTable.getMaxQuotaConfig() == null) {
			configTable.setMaxQuotaConfig(currenciesTable.getMaxQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
		}

		if (configTable.getYearTransferAmountQuotaConfig() == null) {
			configTable.setYearTransferAmountQuotaConfig(
					currenciesTable.getYearTransferAmountQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
		}

		// Fees fall back only when both the rate and the fixed fee are unset on the config: first
		// to the global type "1" row, then to the currency row. A row with just one of them set
		// keeps the other null, and calculateFee counts a null part as zero.
		if (configTable.getFeeRateConfig() == null && configTable.getFixedFeeConfig() == null) {
			CardFeeRateConfigTable table = globalFeeRateConfigRepository.findByType("1");
			if (table != null) {
				configTable.setFeeRateConfig(table.getFeeRateConfig());
				configTable.setFixedFeeConfig(table.getFixedFeeConfig());
			} else {
				configTable.setFeeRateConfig(currenciesTable.getFeeRate());
				configTable.setFixedFeeConfig(currenciesTable.getFixedFee());
			}
		}
		// Merchant-level rates on userTable override this config inside calculateFee. deductionFee
		// stays null when no amount is given.
		GlobalCalculateFeeDto feeDto = calculateFee(userTable, entity.getAmount(), configTable);
		// The used amount for this merchant's CId and combination, as returned by findAllByCId. It
		// is reported as usedQuota and checked against the yearly quota below.
		BigDecimal allAmount = globalOrderMapper.findAllByCId(userTable.getCId(), entity.getPayoutCurrency(),
				entity.getTransferTypeId(), entity.getPayoutMethodId());
		// The minimum rounds up and the maximum rounds down to whole units, so both bounds stay
		// inside the derived range: 138.8888888888 becomes 139 and 6944.4444444444 becomes 6944.
		BigDecimal minQuota = configTable.getMinQuotaConfig().setScale(0, RoundingMode.UP);
		BigDecimal maxQuota = configTable.getMaxQuotaConfig().setScale(0, RoundingMode.DOWN);
		result.setFeeRate(feeDto.getFeeRate());
		result.setFixedFee(feeDto.getFixedFee());
		result.setDeductionFee(feeDto.getDeductionFee());
		// Both bounds are raised to at least 20, the same floor that globalCurrenciesConfig and
		// globalCreateOrder enforce; a derived minimum of 15 is reported as 20.
		result.setMinQuota(minQuota.compareTo(new BigDecimal("20")) < 0 ? new BigDecimal("20") : minQuota);
		result.setMaxQuota(maxQuota.compareTo(new BigDecimal("20")) < 0 ? new BigDecimal("20") : maxQuota);
		result.setYearTransferAmountQuota(configTable.getYearTransferAmountQuotaConfig());
		result.setExchangeRate(exchangeRate);
		result.setUsedQuota(allAmount);

		// Without an amount, the method only quotes rates, fees and quotas and skips every limit
		// check.
		if (entity.getAmount() != null) {

			// 验证amount的小数位数不能超过2位
			validateDecimalPlaces(entity.getAmount(), "amount", 2);

			// The payout amount is truncated to cents: 123.45 at rate 7.23456 gives 893.106432,
			// which is reported as 893.10.
			BigDecimal transferAmount = entity.getAmount().multiply(exchangeRate).setScale(2, RoundingMode.DOWN);
			result.setTransferAmount(transferAmount);
			// Limits are checked against the rounded and floored bounds in result, not against the
			// raw config values.
			if (entity.getAmount().compareTo(result.getMinQuota() == null ? BigDecimal.ZERO : result.getMinQuota()) < 0) {
				throw ServiceException.exception("不能小于单笔转账最小额度");
			}
			if (entity.getAmount().compareTo(result.getMaxQuota() == null ? BigDecimal.ZERO : result.getMaxQuota()) > 0) {
				throw ServiceException.exception("不能大于单笔转账最大额度");
			}
			// Only the already-used total is compared here. globalCreateOrder separately rejects
			// an order when its amount plus the used total exceeds the yearly quota.
			if (allAmount.compareTo(result.getYearTransferAmountQuota() == null ? BigDecimal.ZERO
					: result.getYearTransferAmountQuota()) > 0) {
				throw ServiceException.exception("不能大于年度转账金额");
			}
		}
		return result;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto globalCurrenciesConfig(GlobalCurrenciesConfigEntity entity) throws ServiceException {
		// Each bound, when given, must be at least 20 in order-amount terms. The maximum must
		// exceed the minimum and the yearly quota must exceed the minimum, so equal values are
		// refused.
		if (entity.getMinQuotaConfig() != null && entity.getMinQuotaConfig().compareTo(new BigDecimal("20")) < 0) {
			throw new ServiceException("单笔转账最小额度不能小于20");
		}
		if (entity.getMaxQuotaConfig() != null && entity.getMaxQuotaConfig().compareTo(new BigDecimal("20")) < 0) {
			throw new ServiceException("单笔转账最大额度不能小于20");
		}
		if (entity.getYearTransferAmountQuotaConfig() != null
				&& entity.getYearTransferAmountQuotaConfig().compareTo(new BigDecimal("20")) < 0) {
			throw new ServiceException("年度转账金额额度不能小于20");
		}
		if (entity.getMaxQuotaConfig() != null && entity.getMinQuotaConfig() != null
				&& entity.getMaxQuotaConfig().compareTo(entity.getMinQuotaConfig()) <= 0) {
			throw new ServiceException("单笔转账最大额度必须大于最小额度");
		}
		if (entity.getYearTransferAmountQuotaConfig() != null && entity.getMinQuotaConfig() != null
				&& entity.getYearTransferAmountQuotaConfig().compareTo(entity.getMinQuotaConfig()) <= 0) {
			throw new ServiceException("年度转账金额额度必须大于单笔转账最小额度");
		}
		// The fee rate and fixed fee may carry up to 10 decimal places, the same scale
		// queryExchangeRate uses for derived quotas.
		if (entity.getFeeRateConfig() != null) {
			validateDecimalPlaces(entity.getFeeRateConfig(), "feeRateConfig", 10);
		}
		if (entity.getFixedFeeConfig() != null) {
			validateDecimalPlaces(entity.getFixedFeeConfig(), "fixedFeeConfig", 10);
		}

		CardFeeRateConfigTable table = null;
		// Type "2" configs are checked against the system currency row by converting each
		// configured bound back to payout currency with the rate sent in the request. With rate
		// 7.2, a minQuotaConfig of 150 becomes 1080, which must lie between the row's minQuota and
		// maxQuota.
		if ("2".equals(entity.getType())) {
			CardGlobalCurrenciesTable currenciesTable = globalCurrenciesRepository
					.findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodId(entity.getPayoutCurrency(),
							entity.getTransferTypeId(), entity.getPayoutMethodId());
			if (currenciesTable == null) {
				throw ServiceException.exception("info_not_found");
			}
			BigDecimal exchangeRate = entity.getExchangeRate();
			if (entity.getMinQuotaConfig() != null) {
				// 验证minQuotaConfig小数位数不能超过10位
				validateDecimalPlaces(entity.getMinQuotaConfig(), "minQuotaConfig", 10);

				BigDecimal minQuotaAmount = entity.getMinQuotaConfig().multiply(exchangeRate);
				if (minQuotaAmount.compareTo(currenciesTable.getMinQuota()) < 0) {
					throw ServiceException.exception("配置的单笔最小额度不能小于系统最小额度");
				}
				if (minQuotaAmount.compareTo(currenciesTable.getMaxQuota()) > 0) {
					throw ServiceException.exception("配置的单笔最小额度不能大于系统单笔最大额度");
				}
			}
			// After conversion, the maximum must also lie inside the row's range from minQuota to
			// maxQuota.
			if (entity.getMaxQuotaConfig() != null) {
				// 验证maxQuotaConfig小数位数不能超过10位
				validateDecimalPlaces(entity.getMaxQuotaConfig(), "maxQuotaConfig", 10);

				BigDecimal maxQuotaAmount = entity.getMaxQuotaConfig().multiply(exchangeRate);
				if (maxQuotaAmount.compareTo(currenciesTable.getMaxQuota()) > 0) {
					throw ServiceException.exception("配置的单笔最大额度不能大于系统最大额度");
				}
				if (maxQuotaAmount.compareTo(currenciesTable.getMinQuota()) < 0) {
					throw ServiceException.exception("配置的单笔最大额度不能小于系统最小额度");
				}
			}
			// After conversion, the yearly quota must not exceed the row's yearly quota and must
			// not fall below its single-order minimum.
			if (entity.getYearTransferAmountQuotaConfig() != null) {
				// 验证yearTransferAmountQuotaConfig小数位数不能超过10位
				validateDecimalPlaces(entity.getYearTransferAmountQuotaConfig(), "yearTransferAmountQuotaConfig", 10);

				BigDecimal yearTransferAmountQuotaAmount = entity.getYearTransferAmountQuotaConfig()
						.multiply(exchangeRate);
				if (yearTransferAmountQuotaAmount.compareTo(currenciesTable.getYearTransferAmountQuota()) > 0) {
					throw ServiceException.exception("配置的年度转账金额不能大于系统年度额度");
				}
				if (yearTransferAmountQuotaAmount.compareTo(currenciesTable.getMinQuota()) < 0) {
					throw ServiceException.exception("配置的年度转账金额不能小于系统单笔最小额度");
				}
			}
			// Upsert: type "2" rows are found by combination and type, and type "1" rows by type
			// alone. Any other type finds nothing and always inserts a new row.
			table = globalFeeRateConfigRepository
					.findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodIdAndType(entity.getPayoutCurrency(),
							entity.getTransferTypeId(), entity.getPayoutMethodId(), entity.getType());
		} else if ("1".equals(entity.getType())) {
			table = globalFeeRateConfigRepository.findByType(entity.getType());
		}
		if (table == null) {
			table = new CardFeeRateConfigTable();
			table.setAddTime(new Date());
		} else {
			table.setModifyTime(new Date());
		}
		// Spring's copyProperties copies null values too, so a property left null in the request
		// clears the stored value on update. queryExchangeRate then falls back for that value.
		BeanUtils.copyProperties(entity, table);
		globalFeeRateConfigRepository.save(table);
		return BaseResultDto.success();
	}

	@Override
	public BaseResultDto<List<CardBankCitiesDto>> queryBankCities(CardBankCitiesEntity entity)
			throws ServiceException {
		// Filters the stored bank-city options by country and payout currency.
		List<CardBankCitiesDto> dtos = globalAvailableBankCitiesMapper
				.queryAllByCountryAndPayoutCurrency(entity.getCountry(), entity.getPayoutCurrency());
		return BaseResultDto.success(dtos);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto globalCreateOrder(GlobalCreateOrderEntity entity) throws Exception {
		// Rejects a non-positive transferAmount or an amount below 20. The transferAmount sent
		// here is stored as it is; globalOrderApprove recomputes it from deductionAmount with the
		// rate at approval time.
		if (entity.getTransferAmount().compareTo(BigDecimal.ZERO) <= 0
				|| entity.getAmount().compareTo(new BigDecimal("20")) < 0) {
			throw ServiceException.exception("parameter_error");
		}

		CardMerchantUserTable userTable = merchantUserRepository.findByUniqueId(entity.getUniqueId());
		// The used total for this merchant and combination, which is added to the new amount for
		// the yearly check.
		BigDecimal allAmount = globalOrderMapper.findAllByCId(userTable.getCId(), entity.getPayoutCurrency(),
				entity.getTransferType(), entity.getPayoutMethod());
		CardFeeRateConfigTable rateConfigTable = globalFeeRateConfigRepository
				.getByPayoutCurrencyAndTransferTypeIdAndPayoutMethodIdAndType(entity.getPayoutCurrency(),
						entity.getTransferType(), entity.getPayoutMethod(), "2");
		// Without a per-combination yearly quota, the quota is derived from the currency row at
		// the current rate, the same way queryExchangeRate does it.
		if (rateConfigTable == null || rateConfigTable.getYearTransferAmountQuotaConfig() == null) {
			rateConfigTable = new CardFeeRateConfigTable();
			BigDecimal exchangeRate = getExchangeRateByCurrency(entity.getPayoutCurrency(), entity.getTransferType(),
					entity.getPayoutMethod());
			CardGlobalCurrenciesTable currenciesTable = globalCurrenciesRepository
					.findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodId(entity.getPayoutCurrency(),
							entity.getTransferType(), entity.getPayoutMethod());
			rateConfigTable.setYearTransferAmountQuotaConfig(
					currenciesTable.getYearTransferAmountQuota().divide(exchangeRate, 10, RoundingMode.DOWN));
		}
		BigDecimal yearAmount = rateConfigTable.getYearTransferAmountQuotaConfig();
		// Example: a yearly quota of 10000, a used total of 9950 and an amount of 100 give 10050,
		// so the order is refused with parameter_error.
		if (entity.getAmount().add(allAmount).compareTo(yearAmount) > 0) {
			throw ServiceException.exception("parameter_error");
		}
		GlobalQueryExchangeRateEntity rateEntity = new GlobalQueryExchangeRateEntity();
		rateEntity.setPayoutCurrency(entity.getPayoutCurrency());
		rateEntity.setTransferTypeId(entity.getTransferType());
		rateEntity.setPayoutMethodId(entity.getPayoutMethod());
		rateEntity.setUniqueId(entity.getUniqueId());
		rateEntity.setAmount(entity.getAmount());
		// Running queryExchangeRate again applies its decimal, minimum and maximum checks to this
		// amount and yields the fee the merchant pays. totalAmount is the amount plus that fee: an
		// amount of 100 with fee rate 1.5 and fixed fee 2 gives a fee of 3.50 and a total of
		// 103.50.
		BigDecimal deductionFee = queryExchangeRate(rateEntity).getDeductionFee();
		BigDecimal totalAmount = entity.getAmount().add(deductionFee);
		// getFee works from the currency row alone, and its result is stored in the order's fee
		// column; it is not what is taken from the account.
		BigDecimal fee = getFee(entity.getAmount(), entity.getPayoutCurrency(), entity.getTransferType(),
				entity.getPayoutMethod());

		String deductionMerchantOrderNo = null;
		String deductionAccountStatus = null;
		WasabiConfig config = wasabiDocumentApiService.getWasabiConfig();
		// The order number is generated up front. The card branch generates a separate number for
		// its withdrawal.
		String merchantOrderNo = ObjectIdUtil.genSnowFlakeIdStr("GT");
		// Type "2" pays from a wallet whose id is the cardNumber string parsed as a Long; type "1"
		// pays from a card through the remote API. Any other type skips payment and saves the
		// order with a null deduction status, which cancel and approval then refuse.
		if ("2".equals(entity.getDeductionAccountType())) {
			// 查询余额
			UcardWalletTable walletTable = ucardWalletRepository.getFirstById(Long.valueOf(entity.getCardNumber()));
			// The wallet must belong to the same CId as the merchant. All checks come before any
			// write, so an error return here leaves nothing to undo.
			if (walletTable != null && !Objects.equals(walletTable.getCId(), userTable.getCId())) {
				return BaseResultDto.error("info_not_found");
			}

			if (walletTable.getBalance().compareTo(totalAmount) < 0) {
				return BaseResultDto.error("finance_transfer_amount_shortage");
			}

			// 扣减账户余额
			walletTable.setBalance(walletTable.getBalance().subtract(totalAmount));
			// The full total, fee included, leaves the wallet. The record below splits it into a
			// negative amount and a negative fee.
			ucardWalletRepository.save(walletTable);

			UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
			walletRecordTable.setWalletId(walletTable.getId());
			walletRecordTable.setUniqueId(walletTable.getUniqueId());
			walletRecordTable.setCId(walletTable.getCId());
			walletRecordTable.setAmount(entity.getAmount().negate());
			walletRecordTable.setFee(deductionFee.negate());
			walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
			walletRecordTable.setStatus(2);
			walletRecordTable.setType(CardWalletRecordTypeEnum.GLOBAL_DEDUCTION.getCode());
			walletRecordTable.setAddTime(new Date());
			ucardWalletRecordRepository.save(walletRecordTable);
			// 同步接收方信息
			CardGlobalReceiverInfoTable receiverInfoTable = globalReceiverInfoRepository
					.findByUniqueIdAndPayoutCurrencyAndTransferTypeAndPayoutMethodAndReceiverBankAccountNumber(
							entity.getUniqueId(), entity.getPayoutCurrency(), entity.getTransferType(),
							entity.getPayoutMethod(), entity.getReceiverBankAccountNumber());
			// Receiver details are upserted by uniqueId, combination and account number, and only
			// for wallet-funded orders. copyPropertiesIgnoreNull keeps any stored values that the
			// request leaves null.
			if (receiverInfoTable == null) {
				receiverInfoTable = new CardGlobalReceiverInfoTable();
				receiverInfoTable.setAddTime(new Date());
			} else {
				receiverInfoTable.setModifyTime(new Date());
			}
			BeanUtilPlus.copyPropertiesIgnoreNull(entity, receiverInfoTable);
			globalReceiverInfoRepository.save(receiverInfoTable);
			// Wallet deduction is local, so it is marked successful at once.
			deductionAccountStatus = GlobalOrderDeductionStatusEnum.DEDUCTION_SUCCESS.getStatus();
		} else if ("1".equals(entity.getDeductionAccountType())) {
			// 从卡扣款
			// 判断余额是否足够
			UcardCardTable cardTable = cardRepository.getByCardNumber(entity.getCardNumber());
			// The live card balance is read remotely and must cover the amount plus fee before any
			// withdrawal.
			WasabiBalanceInfoEntity infoEntity = new WasabiBalanceInfoEntity();
			infoEntity.setCardNo(cardTable.getCardNo());
			WasabiBalanceInfoDto infoDto = wasabiDocumentApiService.getBalanceInfo(infoEntity).getData();
			if (infoDto.getAmount().compareTo(totalAmount) < 0) {
				return BaseResultDto.error("finance_transfer_amount_shortage");
			}
			// The withdrawal gets its own merchant order number, which is stored on the order as
			// deductionMerchantOrderNo.
			deductionMerchantOrderNo = ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag());
			WasabiBalanceEntity balanceEntity = new WasabiBalanceEntity();
			balanceEntity.setCardNo(cardTable.getCardNo());
			balanceEntity.setMerchantOrderNo(deductionMerchantOrderNo);
			balanceEntity.setAmount(totalAmount);
			ResultData<WasabiDepositDto> resultData = wasabiDocumentApiService.withdraw(balanceEntity, config);
			// A failed withdrawal returns the API message before any local row is written.
			if (!resultData.isSuccess()) {
				return BaseResultDto.error(resultData.getMsg());
			}
			WasabiDepositDto dto = resultData.getData();

			// 保存打款记录
			CardWithdrawTable table = new CardWithdrawTable();
			BeanUtils.copyProperties(dto, table);
			// The withdrawal record stores the total as a negative amount with type "1".
			table.setAmount(totalAmount.negate());
			table.setType("1");
			table.setUniqueId(cardTable.getUniqueId());
			table.setCardNumber(cardTable.getCardNumber());
			table.setAddTime(new Date());

			withdrawRepository.save(table);
			// The remote withdrawal status decides the deduction status. Cancel and approval
			// accept the order only when it maps to DEDUCTION_SUCCESS.
			deductionAccountStatus = GlobalOrderDeductionTypeEnum.matchCode(dto.getStatus());
		}
		// 保存数据
		CardGlobalOrderTable table = new CardGlobalOrderTable();
		// Request properties are copied first, and the lines after it override the fields the
		// server owns.
		BeanUtils.copyProperties(entity, table);
		table.setMerchantOrderNo(merchantOrderNo);
		table.setCustomId(userTable.getCustomId());
		table.setUniqueId(userTable.getUniqueId());
		// deductionAmount holds the amount without the fee and deductionFee holds the fee; refunds
		// return the sum of the two.
		table.setDeductionAmount(entity.getAmount());
		table.setDeductionFee(deductionFee);
		table.setDeductionMerchantOrderNo(deductionMerchantOrderNo);
		table.setDeductionAccountStatus(deductionAccountStatus);
		// approveStatus 1 is the only state in which cancel and approval accept the order.
		table.setApproveStatus(1);
		table.setSendCurrency("USD");
		table.setFee(fee);
		table.setAddTime(new Date());
		table.setNeedSupplement(false);
		globalOrderRepository.save(table);
		CardOperateTable operateTable = new CardOperateTable();
		operateTable.setUniqueId(userTable.getUniqueId());
		operateTable.setStatus("success");
		operateTable.setOperateType(CardOperateTypeEnum.GLOBAL_CREATE_ORDER.getCode());
		operateTable.setOperateUser(entity.getCId());
		operateTable.setAddTime(new Date());
		cardOperateRepository.save(operateTable);

		// 发送邮件-订单审核通知
		ucardEmailService.sendGlobalOrderReviewEmail(userTable, table);

		return BaseResultDto.success();
	}

	@Override
	@Transactional
	public BaseResultDto globalCancelOrder(GlobalCancelOrderEntity entity) throws Exception {
		// Plain @Transactional rolls back only on unchecked exceptions, whereas most methods here
		// use rollbackFor Exception.
		CardGlobalOrderTable table = globalOrderRepository.findFirstById(entity.getId());
		if (table == null) {
			return BaseResultDto.error("info_not_found");
		}
		// Only pending orders (approveStatus 1) that are not already cancelled and whose payment
		// succeeded can be cancelled.
		if (table.getApproveStatus() != 1) {
			return BaseResultDto.error("approve_status_error");
		}
		if (GlobalOrderStatusEnum.CANCEL.getStatus().equals(table.getStatus())) {
			return BaseResultDto.error("order_is_cancel_status");
		}

		if (!GlobalOrderDeductionStatusEnum.DEDUCTION_SUCCESS.getStatus().equals(table.getDeductionAccountStatus())) {
			return BaseResultDto.error("order_not_deduction_success_status");
		}
		// The table is not saved here. refundTransacOrder saves it, which persists this CANCEL
		// status together with the refund status.
		table.setStatus(GlobalOrderStatusEnum.CANCEL.getStatus());
		table.setModifyTime(new Date());
		refundTransacOrder(table);
		CardOperateTable operateTable = new CardOperateTable();
		operateTable.setUniqueId(table.getUniqueId());
		operateTable.setMerchantOrderNo(table.getMerchantOrderNo());
		operateTable.setOrderNo(table.getOrderNo());
		operateTable.setStatus("success");
		operateTable.setOperateType(CardOperateTypeEnum.GLOBAL_ORDER_CANCEL.getCode());
		operateTable.setOperateUser(entity.getCId());
		operateTable.setAddTime(new Date());
		cardOperateRepository.save(operateTable);

		// 发送邮件-订单取消通知
		CardMerchantUserTable userTable = merchantUserRepository.findByUniqueId(table.getUniqueId());
		// The cancel email is sent after the refund and the operate log are written.
		ucardEmailService.sendGlobalOrderCancelEmail(userTable, table);
		return BaseResultDto.success();
	}

	/**
	 * 计算速汇手续费
	 */
	private GlobalCalculateFeeDto calculateFee(CardMerchantUserTable userTable, BigDecimal amount,
			CardFeeRateConfigTable configTable) throws ServiceException {

		GlobalCalculateFeeDto dto = new GlobalCalculateFeeDto();
		// Merchant values are taken one at a time. A merchant with only a fixed fee gets a null
		// rate, so the rate part is zero and the config is not consulted.
		BigDecimal feeRate = null;
		BigDecimal fixedFee = null;

		// 优先使用商户配置的费率
		if (userTable.getGlobalFeeRate() != null) {
			feeRate = userTable.getGlobalFeeRate();
		}
		if (userTable.getGlobalFixedFee() != null) {
			fixedFee = userTable.getGlobalFixedFee();
		}

		// 商户未配置费率和固定费用时，使用系统配置
		if (feeRate == null && fixedFee == null) {
			// Reached only when the merchant sets neither value; the config then supplies both.
			feeRate = configTable.getFeeRateConfig();
			fixedFee = configTable.getFixedFeeConfig();
		}

		// A missing fixed fee counts as zero and is also reported as zero.
		if (fixedFee == null) {
			fixedFee = BigDecimal.ZERO;
		}

		dto.setFeeRate(feeRate);
		dto.setFixedFee(fixedFee);

		if (amount != null) {
			// 计算手续费：金额 * 费率 / 100 + 固定费用
			BigDecimal feeRateAmount = null;
			if (feeRate == null) {
				feeRateAmount = BigDecimal.ZERO;
			} else {
				// The rate is a percentage: amount × rate ÷ 100, rounded up at 10 places.
				feeRateAmount = amount.multiply(feeRate).divide(new BigDecimal(100), 10, RoundingMode.UP);
			}
			// The sum is rounded up to cents: an amount of 123.45 with rate 0.75 and fixed fee 1
			// gives 0.925875 + 1 = 1.925875, which is charged as 1.93.
			dto.setDeductionFee(feeRateAmount.add(fixedFee).setScale(2, RoundingMode.UP));
		}

		return dto;
	}

	@Override
	public BaseReportResultDto<List<GlobalOrderDto>, GlobalOrderSumDto> globalOrderPageList(
			GlobalOrderPageEntity entity) throws ServiceException {
		try {
			// The end date moves one day forward before the count, page and sum queries, which all
			// read it from the same entity. The caller's entity is changed in place.
			if (entity.getEndDate() != null) {
				entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
			}
			Integer count = globalOrderMapper.countList(entity);
			PageDto pageDto = PageDto.format(entity, count);
			// With zero rows, only the pager is returned, without rows or sums.
			if (count == null || count <= 0) {
				return new BaseReportResultDto(200, "search_success", pageDto);
			}
			List<GlobalOrderDto> dtos = globalOrderMapper.pageList(entity);
			if (CollectionUtils.isNotEmpty(dtos)) {
				dtos.forEach(dto -> {
					// Stored payout method and transfer type codes are replaced by the values that
					// GlobalPayoutMethodEnum.matchKey and GlobalTransferTypeEnum.matchType return
					// for them.
					dto.setPayoutMethod(GlobalPayoutMethodEnum.matchKey(dto.getPayoutMethod()));
					dto.setTransferType(GlobalTransferTypeEnum.matchType(dto.getTransferType()));
				});
			}

			// 查询汇总数据
			GlobalOrderSumDto sumDto = globalOrderMapper.globalOrderSum(entity);
			// getInstance supplies the sums when the query returns none, so the caller always gets
			// a sum object.
			GlobalOrderSumDto dto = GlobalOrderSumDto.getInstance();
			if (sumDto != null) {
				BeanUtils.copyProperties(sumDto, dto);
			}

			return new BaseReportResultDto<>(dtos, dto, pageDto);
		} catch (Exception e) {
			log.error("速汇交易订单分页查询失败", e);
			throw ServiceException.exception("global_order_list_error");
		}
	}

	@Override
	public BaseResultDto<MerchantUserDto> findGlobalUserDetails(InfoEntity entity) throws ServiceException {
		// Details are looked up by the CId inside the request's custom info.
		MerchantUserDto dto = merchantUserMapper.findUserDetailsByCId(entity.getCustomInfo().getCId());
		return BaseResultDto.success(dto);
	}

	@Override
	public BaseResultDto<GlobalOrderDto> queryGlobalOrderDetails(BaseEntity entity) throws ServiceException {
		try {
			GlobalOrderDto dto = new GlobalOrderDto();
			// Builds the order view from the order itself, its stored compliance items with their
			// selectable options, and the field definitions of the order's currency combination.
			CardGlobalOrderTable table = globalOrderRepository.getFirstById(entity.getId());
			if (table == null) {
				return BaseResultDto.error("info_not_found");
			}
			BeanUtils.copyProperties(table, dto);
			dto.setTransferType(GlobalTransferTypeEnum.matchType(table.getTransferType()));
			dto.setPayoutMethod(GlobalPayoutMethodEnum.matchKey(table.getPayoutMethod()));

			List<CardGlobalOrderDataTable> orderDataTables = globalOrderDataRepository
					.findAllByOrderNo(table.getOrderNo());
			List<GlobalOrderDataDto> orderDataDtos = new ArrayList<>();
			// One extra query per compliance item loads the options that globalOrderApprove saved
			// for its orderNo and rfiId.
			for (CardGlobalOrderDataTable orderDataTable : orderDataTables) {
				GlobalOrderDataDto dataDto = new GlobalOrderDataDto();
				BeanUtils.copyProperties(orderDataTable, dataDto);
				List<CardGlobalOrderDataAvailableTable> dataAvailableTables = globalOrderDataAvailableRepository
						.findAllByOrderNoAndRfiId(orderDataTable.getOrderNo(), orderDataTable.getRfiId());
				if (CollectionUtils.isNotEmpty(dataAvailableTables)) {
					List<GlobalOrderDataAvailableDto> availableDtos = new ArrayList<>();
					for (CardGlobalOrderDataAvailableTable dataAvailableTable : dataAvailableTables) {
						GlobalOrderDataAvailableDto availableDto = new GlobalOrderDataAvailableDto();
						BeanUtils.copyProperties(dataAvailableTable, availableDto);
						availableDtos.add(availableDto);
					}
					if (CollectionUtils.isNotEmpty(availableDtos)) {
						dataDto.setAvailableDtos(availableDtos);
					}
				}
				orderDataDtos.add(dataDto);
			}
			dto.setDataDtos(orderDataDtos);
			// Field definitions come straight from the mapper here, with selectValues still as the
			// stored JSON string; availableDtos is not filled here, unlike in
			// getCurrenciesFieldList.
			List<WasabiFieldDto> fieldDtos = globalCurrenciesFieldMapper.findAllByCurrencies(table.getPayoutCurrency(),
					table.getTransferType(), table.getPayoutMethod(), null);
			dto.setFieldDtos(fieldDtos);
			return BaseResultDto.success(dto);
		} catch (Exception e) {
			log.error("速汇交易订单详情查询失败", e);
			throw ServiceException.exception("global_order_details_error");
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto globalOrderApprove(GlobalOrderApproveEntity entity) throws Exception {
		// Processes each id in turn. A missing order or a failed state check returns at once;
		// since that is a normal return, the transaction still commits what earlier ids already
		// wrote.
		if (entity.getIds() == null) {
			throw ServiceException.exception("info_not_found");
		}
		Map<String, String> errorMap = new HashMap<>();
		for (Long id : entity.getIds()) {
			CardGlobalOrderTable table = globalOrderRepository.findFirstById(id);
			if (table == null) {
				return BaseResultDto.error("info_not_found");
			}
			// Exceptions inside this block are caught per order and recorded under its
			// merchantOrderNo, so one failing order does not stop the others. The map is returned
			// with code 400.
			try {
				if (!GlobalOrderDeductionStatusEnum.DEDUCTION_SUCCESS.getStatus()
						.equals(table.getDeductionAccountStatus())) {
					return BaseResultDto.error("order_not_deduction_success_status");
				}

				if (table.getApproveStatus() != 1) {
					return BaseResultDto.error("approve_status_error");
				}
				if (GlobalOrderStatusEnum.CANCEL.getStatus().equals(table.getStatus())) {
					return BaseResultDto.error("order_is_cancel_status");
				}

				// 获取商户信息
				CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());

				table.setApproveTime(entity.getApproveTime());
				table.setApproveUser(entity.getApproveUser());
				// Status 2 approves and sends the transfer, status 3 rejects and refunds, and any
				// other value writes only the operate log.
				if (entity.getStatus() == 2) {
					// 审批通过
					AtomicBoolean needSupplement = new AtomicBoolean(false);
					// needSupplement is an AtomicBoolean so that the forEach lambda below can set
					// a flag that the code after the loop reads.
					WasabiConfig config = wasabiDocumentApiService.getWasabiConfig();
					GlobalQueryExchangeRateEntity rateEntity = new GlobalQueryExchangeRateEntity();
					rateEntity.setPayoutCurrency(table.getPayoutCurrency());
					rateEntity.setTransferTypeId(table.getTransferType());
					rateEntity.setPayoutMethodId(table.getPayoutMethod());
					rateEntity.setUniqueId(table.getUniqueId());
					rateEntity.setAmount(table.getDeductionAmount());
					// The rate is fetched again at approval time, so transferAmount reflects the
					// current rate rather than the one quoted at creation: a deductionAmount of
					// 100 at rate 7.2345 sends 723.45.
					BigDecimal exchangeRate = getExchangeRateByCurrency(table.getPayoutCurrency(),
							table.getTransferType(), table.getPayoutMethod());
					BigDecimal transferAmount = table.getDeductionAmount().multiply(exchangeRate).setScale(2,
							RoundingMode.DOWN);
					table.setTransferAmount(transferAmount);
					WasabiTransactionTransferEntity transactionTransfer = new WasabiTransactionTransferEntity();
					// Order fields are copied by name into the transfer request; transferAmount on
					// the order has already been updated.
					BeanUtils.copyProperties(table, transactionTransfer);
					WasabiTransactionTransferDto transferDto = wasabiDocumentApiService
							.transactionTransfer(transactionTransfer, config);
					// Each compliance request returned with the transfer is stored, with its
					// select options saved as separate rows keyed by orderNo and rfiId.
					List<WasabiRfiInfosDto> rfiInfos = transferDto.getRfiInfos();
					if (CollectionUtils.isNotEmpty(rfiInfos)) {
						rfiInfos.forEach(item -> {
							WasabiRfiFieldInfoDto rfiFieldInfo = item.getRfiFieldInfo();

							// 交易处理中且合规待补充或被驳回时，需要补充资料
							if ((transferDto.getStatus().equals(GlobalOrderStatusEnum.PROCESSING.getStatus())
									|| transferDto.getStatus()
											.equals(GlobalOrderStatusEnum.PARTNER_PROCESSING.getStatus()))
									&& (GlobalComplianceStatusEnum.PENDING_CHECK.getStatus().equals(item.getStatus())
											|| GlobalComplianceStatusEnum.REJECTED.getStatus()
													.equals(item.getStatus()))) {
								// Supplement is needed when the transfer is still processing, on
								// this side or the partner's, and an item is pending check or
								// rejected.
								needSupplement.set(true);
							}
							// 保存补充资料项
							CardGlobalOrderDataTable dataTable = new CardGlobalOrderDataTable();
							// Item properties are copied first and the field info second, so
							// same-named field-info values win.
							BeanUtils.copyProperties(item, dataTable);
							BeanUtils.copyProperties(rfiFieldInfo, dataTable);
							dataTable.setMerchantOrderNo(transferDto.getMerchantOrderNo());
							dataTable.setAddTime(new Date());
							globalOrderDataRepository.save(dataTable);
							if (CollectionUtils.isNotEmpty(rfiFieldInfo.getSelectValues())) {
								for (WasabiMethodDto selectValue : rfiFieldInfo.getSelectValues()) {
									CardGlobalOrderDataAvailableTable availableTable = new CardGlobalOrderDataAvailableTable();
									availableTable.setOrderNo(item.getOrderNo());
									availableTable.setRfiId(item.getRfiId());
									availableTable.setValueId(selectValue.getValueId());
									availableTable.setValue(selectValue.getValue());
									availableTable.setAddTime(new Date());
									globalOrderDataAvailableRepository.save(availableTable);
								}
							}
						});
					}
					// Copying the remote result onto the order brings in its status and any other
					// same-named properties, nulls included.
					BeanUtils.copyProperties(transferDto, table);
					table.setApproveStatus(2);
					table.setNeedSupplement(needSupplement.get());
					globalOrderRepository.save(table);
					// The supplement email goes out only when at least one item needs data. A
					// remote status of "fail" then refunds the order and sends the failure email.
					if (needSupplement.get()) {
						ucardEmailService.sendGlobalOrderSupplementaryDataEmail(userTable, table);
					}

					// 判断是否交易失败
					if ("fail".equals(transferDto.getStatus())) {
						// 退款
						refundTransacOrder(table);

						// 发送邮件-交易失败通知
						ucardEmailService.sendGlobalOrderTransactionFailEmail(userTable, table);
					}
				} else if (entity.getStatus() == 3) {
					// 审批不通过
					table.setApproveStatus(3);
					// A rejection marks the order FAIL with approveStatus 3 and saves it before
					// refunding.
					table.setApproveDesc(entity.getApproveDesc());
					table.setStatus(GlobalOrderStatusEnum.FAIL.getStatus());
					// refundTransacOrder saves the order again with the refund status. approveDesc
					// is then passed to the review-fail email through Long.valueOf, so it must
					// hold a number; otherwise the exception goes into errorMap after the order
					// has already been failed and refunded.
					globalOrderRepository.save(table);

					// 退款
					refundTransacOrder(table);

					// 发送邮件-审核未通过通知
					ucardEmailService.sendGlobalOrderReviewFailEmail(userTable, Long.valueOf(entity.getApproveDesc()),
							table);
				}
				// The approval is logged for both outcomes, but only when no exception was thrown
				// for this order.
				CardOperateTable operateTable = new CardOperateTable();
				operateTable.setUniqueId(table.getUniqueId());
				operateTable.setMerchantOrderNo(table.getMerchantOrderNo());
				operateTable.setOrderNo(table.getOrderNo());
				operateTable.setStatus("success");
				operateTable.setOperateType(CardOperateTypeEnum.GLOBAL_ORDER_APPROVAL.getCode());
				operateTable.setOperateUser(entity.getOperateUser());
				operateTable.setAddTime(new Date());
				cardOperateRepository.save(operateTable);
			} catch (Exception e) {
				log.error("速汇订单审批异常", e);
				errorMap.put(table.getMerchantOrderNo(), e.getMessage());
			}
		}
		// Errors are returned together after all ids have been tried, keyed by merchantOrderNo.
		if (!errorMap.isEmpty()) {
			return BaseResultDto.result(400, null, errorMap);
		}
		return BaseResultDto.success();
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void refundTransacOrder(CardGlobalOrderTable table) throws Exception {
		// 退款
		// 判断扣款账户类型
		if ("1".equals(table.getDeductionAccountType())) {
			// When called from this class's methods, it runs inside their transaction under
			// Spring's proxy model; its own @Transactional applies only to calls through the
			// service interface.
			UcardCardTable cardTable = cardRepository.getByCardNumber(table.getCardNumber());
			WasabiConfig config = wasabiDocumentApiService.getWasabiConfig();
			// A card refund deposits the amount plus fee back to the card under a new merchant
			// order number: a deductionAmount of 100 and a deductionFee of 3.50 deposit 103.50. A
			// failed deposit throws with the API message.
			WasabiBalanceEntity balanceEntity = new WasabiBalanceEntity();
			balanceEntity.setCardNo(cardTable.getCardNo());
			balanceEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
			balanceEntity.setAmount(table.getDeductionAmount().add(table.getDeductionFee()));
			ResultData<WasabiDepositDto> resultData = wasabiDocumentApiService.cardDeposit(balanceEntity, config);
			if (!resultData.isSuccess()) {
				throw ServiceException.exception(resultData.getMsg());
			}
			WasabiDepositDto dto = resultData.getData();
			// The deposit is recorded as an approved recharge order of type GLOBAL_REFUND, in USD,
			// with zero fee.
			CardRechargeOrderTable rechargeTable = new CardRechargeOrderTable();
			BeanUtils.copyProperties(dto, rechargeTable);
			rechargeTable.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
			rechargeTable.setAddTime(new Date());
			rechargeTable.setApproveStatus(CardApproveStatusEnum.APPROVED.getCode());
			rechargeTable.setCurrency("USD");
			rechargeTable.setReceivedCurrency("USD");
			rechargeTable.setRechargeType(CardRechargeTypeEnum.GLOBAL_REFUND.getCode());
			rechargeTable.setCardNumber(table.getCardNumber());
			rechargeTable.setUniqueId(table.getUniqueId());
			rechargeTable.setRechargeFee(BigDecimal.ZERO);
			rechargeOrderRepository.save(rechargeTable);

			// Remote "success" and "fail" map to REFUND_SUCCESS and REFUND_FAIL; any other status
			// is treated as still processing.
			String status = null;
			if ("success".equals(dto.getStatus())) {
				status = GlobalOrderDeductionStatusEnum.REFUND_SUCCESS.getStatus();
			} else if ("fail".equals(dto.getStatus())) {
				status = GlobalOrderDeductionStatusEnum.REFUND_FAIL.getStatus();
			} else {
				status = GlobalOrderDeductionStatusEnum.REFUND_PROCESSING.getStatus();
			}
			table.setDeductionAccountStatus(status);
			table.setRefundMerchantOrderNo(dto.getMerchantOrderNo());

			// This save also persists whatever the caller changed on the order, such as the CANCEL
			// status set by globalCancelOrder.
			globalOrderRepository.save(table);
		} else if ("2".equals(table.getDeductionAccountType())) {
			// 钱包退款
			// 查询余额
			UcardWalletTable walletTable = ucardWalletRepository.getFirstById(Long.valueOf(table.getCardNumber()));

			// 调整账户余额
			walletTable.setBalance(
					walletTable.getBalance().add(table.getDeductionAmount()).add(table.getDeductionFee()));
			// A wallet refund credits the amount plus fee locally, records both as positive values
			// of type GLOBAL_REFUND, and is marked REFUND_SUCCESS at once. Any other deduction
			// type changes and saves nothing.
			ucardWalletRepository.save(walletTable);

			UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
			walletRecordTable.setWalletId(walletTable.getId());
			walletRecordTable.setUniqueId(walletTable.getUniqueId());
			walletRecordTable.setCId(walletTable.getCId());
			walletRecordTable.setAmount(table.getDeductionAmount());
			walletRecordTable.setFee(table.getDeductionFee());
			walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
			walletRecordTable.setStatus(2);
			walletRecordTable.setType(CardWalletRecordTypeEnum.GLOBAL_REFUND.getCode());
			walletRecordTable.setAddTime(new Date());
			ucardWalletRecordRepository.save(walletRecordTable);

			table.setDeductionAccountStatus(GlobalOrderDeductionStatusEnum.REFUND_SUCCESS.getStatus());
			globalOrderRepository.save(table);
		}

	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto supplementaryData(WasabiTransactionSubmitRfiEntity entity) throws Exception {
		String orderNo = entity.getOrderNo();
		CardGlobalOrderTable table = globalOrderRepository.findByOrderNo(orderNo);
		if (table == null) {
			return BaseResultDto.error("info_not_found");
		}
		// A request with no items is refused before any upload or remote call.
		if (CollectionUtils.isEmpty(entity.getRfiInfos())) {
			return BaseResultDto.error("parameter_error");
		}
		for (WasabiTransactionSubmitRfiInfosEntity item : entity.getRfiInfos()) {
			// File items are uploaded first and their rfiValue is replaced with what uploadFile
			// returns, so the submission carries that value instead of the URL.
			if (StringUtils.isNotEmpty(item.getFieldType()) && "file".equals(item.getFieldType())) {
				String rfiValue = wasabiDocumentApiService.uploadFile(item.getRfiValueUrl(), "globalTransfer");
				item.setRfiValue(rfiValue);
			}
		}
		// The order's needSupplement flag is cleared only after the submission call returns.
		wasabiDocumentApiService.transactionSubmitRfi(entity);
		table.setNeedSupplement(false);
		globalOrderRepository.save(table);
		for (WasabiTransactionSubmitRfiInfosEntity item : entity.getRfiInfos()) {

			// Stored items that match orderNo and rfiId move to PENDING with the submitted values;
			// items without a stored row are skipped.
			CardGlobalOrderDataTable orderDataTable = globalOrderDataRepository.findByOrderNoAndRfiId(orderNo,
					item.getRfiId());
			if (orderDataTable != null) {
				orderDataTable.setStatus(GlobalComplianceStatusEnum.PENDING.getStatus());
				orderDataTable.setRfiValue(item.getRfiValue());
				orderDataTable.setRfiValueUrl(item.getRfiValueUrl());
				globalOrderDataRepository.save(orderDataTable);
			}
		}
		CardOperateTable operateTable = new CardOperateTable();
		operateTable.setUniqueId(table.getUniqueId());
		operateTable.setMerchantOrderNo(table.getMerchantOrderNo());
		operateTable.setOrderNo(table.getOrderNo());
		operateTable.setStatus("success");
		operateTable.setOperateType(CardOperateTypeEnum.GLOBAL_SUBMIT_DATA.getCode());
		operateTable.setOperateUser(entity.getCId());
		operateTable.setAddTime(new Date());
		cardOperateRepository.save(operateTable);
		return BaseResultDto.success();
	}

	@Override
	public BaseResultDto<List<GlobalReceiverUserDto>> getGlobalReceiverUserList(GlobalReceiverUserEntity entity)
			throws ServiceException {
		List<GlobalReceiverUserDto> dtos = new ArrayList<>();
		// Returns the receivers that wallet-funded orders saved for this uniqueId; with none, the
		// list is empty.
		List<CardGlobalReceiverInfoTable> tables = globalReceiverInfoRepository
				.findAllByUniqueId(entity.getUniqueId());
		if (CollectionUtils.isNotEmpty(tables)) {
			for (CardGlobalReceiverInfoTable table : tables) {
				GlobalReceiverUserDto dto = new GlobalReceiverUserDto();
				BeanUtils.copyProperties(table, dto);
				dtos.add(dto);
			}
		}
		return BaseResultDto.success(dtos);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public BaseResultDto deleteGlobalReceiverUser(BaseEntity entity) throws ServiceException {
		// Deleting a missing id is not an error, and the call still succeeds.
		CardGlobalReceiverInfoTable table = globalReceiverInfoRepository.findFirstById(entity.getId());
		if (table != null) {
			globalReceiverInfoRepository.delete(table);
		}
		return BaseResultDto.success();
	}

	/**
	 * 验证数字的小数位数
	 * 
	 * @param amount         要验证的金额
	 * @param fieldName      字段名称，用于错误信息
	 * @param maxDecimalPlaces 允许的最大小数位数
	 * @throws ServiceException 当小数位数超过限制时抛出异常
	 */
	private void validateDecimalPlaces(BigDecimal amount, String fieldName, int maxDecimalPlaces) throws ServiceException {
		// A null amount passes. Trailing zeros are stripped first, so 12.3400 counts as 2 places.
		// toPlainString avoids exponent form, so 1E+3 reads as 1000 with no places.
		if (amount != null) {
			// 去掉末尾的0，获取有效小数位数
			String amountStr = amount.stripTrailingZeros().toPlainString();
			int decimalIndex = amountStr.indexOf(".");
			
			if (decimalIndex != -1) {
				// Places are the characters after the point: in "12.34" the point is at index 2,
				// so 5 - 2 - 1 = 2. With a limit of 2, 0.001 has 3 places and throws.
				int decimalPlaces = amountStr.length() - decimalIndex - 1;
				if (decimalPlaces > maxDecimalPlaces) {
					throw new ServiceException(fieldName + "小数位数不能超过" + maxDecimalPlaces + "位");
				}
			}
		}
	}

	/**
	 * Computes the fee from the currency row alone, ignoring merchant and config values; a null or
	 * negative rate or fixed fee counts as zero.
	 */
	public BigDecimal getFee(BigDecimal amount, String payoutCurrency, String transferTypeId, String payoutMethodId) {
		BigDecimal feeRate = BigDecimal.ZERO;
		BigDecimal fixedFee = BigDecimal.ZERO;

		CardGlobalCurrenciesTable table = globalCurrenciesRepository
				.findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodId(payoutCurrency, transferTypeId, payoutMethodId);

		if (table.getFeeRate() != null && table.getFeeRate().compareTo(BigDecimal.ZERO) >= 0) {
			feeRate = table.getFeeRate();

		}
		if (table.getFixedFee() != null && table.getFixedFee().compareTo(BigDecimal.ZERO) >= 0) {
			fixedFee = table.getFixedFee();
		}
		// The rate part is floored to cents, unlike calculateFee, which rounds up. An amount of
		// 123.45 with rate 0.75 and fixed fee 1 gives 0.92 + 1 = 1.92 here, against 1.93 there.
		BigDecimal feeRateAmount = amount.multiply(feeRate).divide(new BigDecimal("100"), 2, RoundingMode.FLOOR);
		BigDecimal fee = feeRateAmount.add(fixedFee);
		return fee;

	}
}
