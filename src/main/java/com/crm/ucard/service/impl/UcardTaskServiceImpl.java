/*
 * Runs scheduled card sync jobs. The order job pulls the previous day's authorization transactions
 * for each stored card from a remote API page by page and verifies each response signature. It
 * stores only records whose trade number is not already saved locally, in one batch at the end.
 * The card-info and logistics jobs select cards by status and publish each one as JSON to a
 * message queue. The currency job delegates to the global service.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMerchantDataDto;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.enums.CardStatusTypeEnum;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.GlobalService;
import com.crm.ucard.service.UcardTaskService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.crm.ucard.util.WasabiCommonUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardTaskServiceImpl implements UcardTaskService {

    private static final Logger log = LoggerFactory.getLogger(UcardTaskServiceImpl.class);

    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private WasabiDocumentApiService  wasabiDocumentApiService;
    @Autowired
    private GlobalService globalService;


    @Override
    public void queryOrderInfo() throws Exception {

        WasabiConfig config = wasabiDocumentApiService.getWasabiConfig();
        try {
            // One request entity is reused for all cards; only the card number and page change per
            // call, while the time window stays fixed.
            WasabiAuthTransactionEntity entity = new WasabiAuthTransactionEntity();
            // The window runs from 00:00 to 23:59:59.999999999 of yesterday in the server's
            // default time zone. Converting to epoch millis truncates the end to .999, which still
            // covers the whole day.
            LocalDate yesterday = LocalDate.now().minusDays(1);
            LocalDateTime yesterdayStart = yesterday.atStartOfDay();
            LocalDateTime yesterdayEnd = yesterday.atTime(LocalTime.MAX);
            entity.setStartTime(yesterdayStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            entity.setEndTime(yesterdayEnd.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());

            List<UcardCardTable> cardlist = cardRepository.findAll();
            if (cardlist.isEmpty()) return;

            // 1. 一次性获取所有卡的本地记录
            List<String> allCardNos = cardlist.stream().map(UcardCardTable::getCardNo).collect(Collectors.toList());
            // Existing orders for all cards are read in a single query, so the duplicate checks
            // below use an in-memory set rather than one lookup per record.
            List<CardTransacOrderTable> localOrders = cardTransacOrderRepository.findByCardNoIn(allCardNos);
            // 本地已有记录的 TradeNo 集合，方便快速查找
            Set<String> localTradeNos = localOrders.stream().map(CardTransacOrderTable::getTradeNo).collect(Collectors.toSet());

            List<CardTransacOrderTable> tablesToSave = new ArrayList<>();

            for (UcardCardTable table : cardlist) {
                String cardNo = table.getCardNo();
                // Pages start at 1 and hold 30 records. A card with 65 records is read as pages 1,
                // 2 and 3 holding 30, 30 and 5, and the short third page ends the loop.
                int page = 1;
                while (true) {
                    entity.setCardNo(cardNo);
                    entity.setPageNum((long)page);
                    entity.setPageSize(30L);
                    TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardAuthTransactionUrl(), JSON.toJSONString(entity), config);
                    // The response signature is verified before its body is parsed.
                    wasabiDocumentApiService.verifySignature(result,config.getWsbPublicKey());
                    ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
                    // A failed response only skips the remaining pages of this card; the other
                    // cards are still synced.
                    if (!resultData.isSuccess()) {
                        log.error("同步卡授权交易记录任务异常：cardNo:{},message:{}", cardNo, resultData.getMsg());
                        break;
                    }
                    JSONObject data = JSON.parseObject(resultData.getData().toString());
                    Integer total = data.getInteger("total");
                    // A missing or zero total ends paging for this card.
                    if (total == null || total <= 0) break;
                    JSONArray records = data.getJSONArray("records");
                    List<WasabiAuthTransactionDto> dtos = records.toJavaList(WasabiAuthTransactionDto.class);
                    for (WasabiAuthTransactionDto dto : dtos) {
                        // 2. 在内存中判断记录是否已存在
                        if (!localTradeNos.contains(dto.getTradeNo())) {
                            CardTransacOrderTable saveTable = new CardTransacOrderTable();
                            // Transaction fields are copied first and merchant fields second, so a
                            // merchant property that shares a name with a transaction property
                            // overwrites it.
                            BeanUtils.copyProperties(dto, saveTable);
                            WasabiMerchantDataDto merchantDataDto = dto.getMerchantData();
                            if (merchantDataDto != null) {
                                BeanUtils.copyProperties(merchantDataDto, saveTable);
                            }
                            saveTable.setAddTime(new Date());
                            tablesToSave.add(saveTable); // 放入待保存队列
                        }
                    }
                    // When a card's record count is an exact multiple of 30, one more page is
                    // requested, and its shorter result ends the loop.
                    if (dtos.size() < 30) break;
                    page++;
                }
            }

            // 3. 批量保存
            if (!tablesToSave.isEmpty()) {
                // Saving happens once, after all cards are read, so an exception anywhere earlier
                // leaves nothing saved for this run.
                cardTransacOrderRepository.save(tablesToSave);
                log.info("本次同步新增 {} 条交易记录", tablesToSave.size());
            } else  {
                log.info("本次同步无新增交易记录");
            }

        } catch (Exception e) {
            log.error("银行卡授权交易信息数据定时同步异常", e);
            // Every failure is logged with its cause and rethrown as a ServiceException with a
            // generic message.
            throw new ServiceException("银行卡授权交易信息数据定时同步失败，请稍后重试");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public  void queryCardInfo() throws Exception{
        // Only cards in PROCESSING status are published, one message per card, each carrying the
        // whole card row as JSON.
        List<UcardCardTable> cardTables = cardRepository.findAllByStatus(CardStatusTypeEnum.PROCESSING.getCode());
        if(CollectionUtils.isEmpty(cardTables)){
            return;
        }
        for(UcardCardTable table : cardTables){
            log.info("激活中数据同步定时任务,开始处理-cardNumber:{}",table.getCardNumber());
            mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
        }
    }

    @Override
    public void queryCardLogisticsStatus() throws Exception {

        // Selects cards with UN_ACTIVATE status whose logistics status is anything other than "4",
        // and publishes one JSON message per card.
        List<UcardCardTable> tables = cardRepository.findAllByStatusAndLogisticsStatusNot(CardStatusTypeEnum.UN_ACTIVATE.getCode(), "4");
        if(CollectionUtils.isNotEmpty(tables)){
            for(UcardCardTable table : tables){
                mqSendService.send("CARD_LOGISTICS_STATUS_UPDATE",JSONObject.toJSONString(table));
            }
        }
    }

    @Override
    public void queryCurrencyInfo() throws Exception {
        globalService.saveCurrencies();
    }
}
