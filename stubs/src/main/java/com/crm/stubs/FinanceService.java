package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the finance service: it consumes FINANCE_BALANCE_INFO, moves the amount (negative
 * takes, positive gives) on the IB-SERVICE trading account with the message's login, and answers
 * on the message's callbackMq queue with the serial and the trade status: 2 when the money moved,
 * 3 when the account is unknown or its balance is short. A serial is moved once; a repeated one
 * gets its first answer again.
 */
final class FinanceService {

    private static final int DONE = 2;
    private static final int FAILED = 3;

    /** The trade status of each serial taken. */
    private static final Map<String, Integer> TRADES = new ConcurrentHashMap<>();

    private FinanceService() {
    }

    static void register(StandIn standIn) throws Exception {
        standIn.consume("FINANCE_BALANCE_INFO", text -> {
            JSONObject message = JSON.parseObject(text);
            String serial = message.getString("serial");
            Integer tradeStatus = TRADES.computeIfAbsent(serial, key -> move(message.getLong("login"), message.getBigDecimal("amount")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("serial", serial);
            answer.put("tradeStatus", tradeStatus);
            standIn.send(message.getString("callbackMq"), JSON.toJSONString(answer));
        });
    }

    private static int move(Long login, BigDecimal amount) {
        SiblingServices.Account account = login == null ? null : SiblingServices.ACCOUNTS.get(login);
        if (account == null || amount == null) {
            return FAILED;
        }
        synchronized (account) {
            if (account.balance.add(amount).signum() < 0) {
                return FAILED;
            }
            account.balance = account.balance.add(amount);
            return DONE;
        }
    }
}
