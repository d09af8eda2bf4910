/*
 * Consumes JMS messages for card logistics, card apply and refund callbacks, card apply progress,
 * card info refresh and global bank data. Each listener logs the raw content and parses it with
 * fastjson into the matching table type. It then checks the fields the service needs and hands the
 * object to UcardCardService or GlobalService. Every listener runs in its own transaction that
 * rolls back on any exception. Exceptions are not caught here, so they reach the listener
 * container.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.ucard.service.GlobalService;
import com.crm.ucard.service.UcardCardService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * mq 消息处理
 *
 */
@Service
public class UcardMqServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(UcardMqServiceImpl.class);
    @Autowired
    private UcardCardService ucardCardService;

    @Autowired
    private GlobalService globalService;


    //批次更新物流信息
    @JmsListener(destination = "CARD_LOGISTICS_STATUS_UPDATE")
    @Transactional(rollbackFor = Exception.class)
    public void updateCardLogisticsStatus(String content) throws Exception {
        log.info(String.format("CARD_LOGISTICS_STATUS_UPDATE_ONE_HOUR,content:%s", content));
        // The message body is a single card row in JSON, and its logistics status decides below
        // whether the service is called.
        UcardCardTable table = (UcardCardTable) JSON.parseObject(content, UcardCardTable.class);
        //已签收的无需再调用接口
        if ("4".equals(table.getLogisticsStatus())) {
            // Returning normally ends handling of the message without touching the database.
            return;
        }
        ucardCardService.updateCardLogisticsStatus(table);
    }

    @JmsListener(destination = "WASABI_CARD_APPLY_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void deductionCallback(String content) throws Exception {
        log.info(String.format("WASABI_CARD_APPLY_CALLBACK,content:%s", content));
        FinanceBalanceTable entity = (FinanceBalanceTable) JSON.parseObject(content, FinanceBalanceTable.class);
        // A callback is forwarded only when it parsed and has both a serial and a trade status;
        // otherwise it is logged and dropped, though the log text mentions only a null entity.
        if (entity != null && !StringUtils.isEmpty(entity.getSerial()) && entity.getTradeStatus() != null) {
            ucardCardService.deductionCallback(entity);
        } else {
            log.error("WASABI_CARD_APPLY_CALLBACK,entity is null");
        }
    }

    @JmsListener(destination = "WASABI_CARD_REFUND_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void refundCallback(String content) throws Exception {
        log.info(String.format("WASABI_CARD_REFUND_CALLBACK,content:%s", content));
        FinanceBalanceTable entity = (FinanceBalanceTable) JSON.parseObject(content, FinanceBalanceTable.class);
        // Applies the same checks as the apply callback: refunds missing a serial or a trade
        // status are logged and dropped.
        if (entity != null && !StringUtils.isEmpty(entity.getSerial()) && entity.getTradeStatus() != null) {
            ucardCardService.refundCallback(entity);
        } else {
            log.error("WASABI_CARD_REFUND_CALLBACK,entity is null");
        }
    }

    @JmsListener(destination = "WASABICARD_CARD_APPLY_PROGRESS")
    @Transactional(rollbackFor = Exception.class)
    public void callbackCardApplyProgress(String content) throws Exception {
        log.info(String.format("WASABICARD_CARD_APPLY_PROGRESS,content:%s", content));
        CardApplyTable table = (CardApplyTable) JSON.parseObject(content, CardApplyTable.class);
        // Only a null parse result is rejected here; any checks on the fields are left to the
        // service.
        if (null == table) {
            log.error("WASABICARD_CARD_APPLY_PROGRESS,applyTable is null");
            return;
        }
        ucardCardService.callbackCardApplyProgress(table);
    }

    /**
     * wasabi webhook回调-持卡人激活
     */
    @JmsListener(destination = "WASABICARD_CARD_INFO_REFRESH")
    @Transactional(rollbackFor = Exception.class)
    public void activateCallback(String content) throws Exception {
        log.info(String.format("WASABICARD_CARD_INFO_REFRESH,content:%s", content));
        // The parsed card row is passed to the service with no checks in this method.
        UcardCardTable cardTable = (UcardCardTable) JSON.parseObject(content, UcardCardTable.class);
        ucardCardService.activateCallback(cardTable);
    }

    @JmsListener(destination = "SAVE_GLOBAL_BANK_CITIES")
    @Transactional(rollbackFor = Exception.class)
    public void saveGlobalBankCities(String content) throws Exception {
        log.info(String.format("SAVE_GLOBAL_BANK_CITIES,content:%s", content));
        // The body is parsed as a JSON array, and an empty or null result ends with an error log
        // and no save.
        List<CardGlobalCurrenciesTable> personList = JSON.parseArray(content, CardGlobalCurrenciesTable.class);
        if (CollectionUtils.isEmpty(personList)) {
            log.error("SAVE_GLOBAL_BANK_CITIES,personList is null");
            return;
        }
        globalService.saveGlobalStates(personList);
    }
}
