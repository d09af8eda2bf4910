package com.crm.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The remittance part of the card issuer stand-in (/gt/...): what it pays out where (currency,
 * transfer type, payout method) at which rate, the fields and bank cities a payout needs, and
 * the transfers themselves, paid from the merchant's USD account, held for compliance
 * information above a threshold and finished with a notification.
 */
final class WasabiRemittance {

    /** payout currency, country (standard code), transfer type, payout method, USD rate */
    static final Object[][] OFFERS = {
            {"CNY", "CHN", "1", "1", "7.10"},
            {"CNY", "CHN", "4", "1", "7.10"},
            {"PHP", "PHL", "1", "2", "56.20"},
            {"PHP", "PHL", "1", "3", "56.20"},
            {"EUR", "DEU", "1", "1", "0.92"},
            {"EUR", "DEU", "2", "1", "0.92"},
            {"GBP", "GBR", "1", "1", "0.79"},
            {"INR", "IND", "1", "1", "83.10"},
    };

    static final String[][] TRANSFER_TYPES = {
            {"1", "Individual to individual"}, {"2", "Individual to business"},
            {"3", "Business to individual"}, {"4", "Business to business"},
    };
    static final String[][] PAYOUT_METHODS = {{"1", "Bank account"}, {"2", "Cash pickup"}, {"3", "Mobile wallet"}};

    /** country (standard code), state code, state name, then the state's bank cities */
    static final String[][] STATES = {
            {"CHN", "CN-BJ", "Beijing", "Beijing"},
            {"CHN", "CN-SH", "Shanghai", "Shanghai"},
            {"CHN", "CN-GD", "Guangdong", "Guangzhou", "Shenzhen"},
            {"PHL", "PH-00", "Metro Manila", "Manila", "Quezon City"},
            {"PHL", "PH-07", "Central Visayas", "Cebu City"},
            {"DEU", "DE-BE", "Berlin", "Berlin"},
            {"DEU", "DE-BY", "Bavaria", "Munich", "Nuremberg"},
            {"GBR", "GB-ENG", "England", "London", "Manchester"},
            {"GBR", "GB-SCT", "Scotland", "Edinburgh"},
            {"IND", "IN-MH", "Maharashtra", "Mumbai", "Pune"},
            {"IND", "IN-KA", "Karnataka", "Bengaluru"},
    };

    /** country (standard code), then its banks */
    static final String[][] BANKS = {
            {"CHN", "ICBC", "Bank of China"}, {"PHL", "BDO Unibank", "BPI"}, {"DEU", "Deutsche Bank", "Commerzbank"},
            {"GBR", "Barclays", "HSBC UK"}, {"IND", "State Bank of India", "HDFC Bank"},
    };

    static final String[][] PURPOSES = {
            {"family_support", "Family support"}, {"education", "Education"}, {"salary", "Salary"}, {"trade", "Trade payment"},
    };
    static final String[][] SOURCES_OF_FUNDS = {{"salary", "Salary"}, {"savings", "Savings"}, {"business", "Business income"}};

    /** Transfers costing this many USD or more wait for compliance information. */
    static final BigDecimal RFI_THRESHOLD = new BigDecimal("1000");
    /** USD quotas of one transfer and of a year; offered in the payout currency at the rate */
    static final BigDecimal MIN_QUOTA = new BigDecimal("10");
    static final BigDecimal MAX_QUOTA = new BigDecimal("50000");
    static final BigDecimal YEAR_QUOTA = new BigDecimal("100000");
    /** the merchant's fee on a transfer: this percent of the USD sent, plus the fixed USD */
    static final BigDecimal FEE_RATE = new BigDecimal("0.5");
    static final BigDecimal FIXED_FEE = BigDecimal.ONE;

    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();

    private WasabiRemittance() {
    }

    static void register(StandIn standIn) {
        WasabiApi.api(standIn, "/gt/template/availableCurrencies", body -> currencies(false));
        WasabiApi.api(standIn, "/gt/template/availableFieldParams", body -> WasabiTables.row("fieldParams",
                fields(offer(body.getString("payoutCurrency"), body.getString("transferType"), body.getString("payoutMethod")))));
        WasabiApi.api(standIn, "/gt/template/states", body -> states());
        WasabiApi.api(standIn, "/gt/template/availableBankCities", body -> bankCities(body.getString("payoutCurrency"),
                body.getString("parentCodeId")));
        WasabiApi.api(standIn, "/gt/transaction/exchangeRate", body -> currencies(true));
        WasabiApi.api(standIn, "/gt/transaction/transfer", WasabiRemittance::transfer);
        WasabiApi.api(standIn, "/gt/transaction/list", body -> WasabiApi.page(
                WasabiApi.select(ORDERS.values(), body, "orderNo", "merchantOrderNo", "status"), body));
        WasabiApi.api(standIn, "/gt/transaction/detail", body -> order(body));
        WasabiApi.api(standIn, "/gt/transaction/submitRfi", WasabiRemittance::submitRfi);
    }

    private static JSONObject method(String[][] table, String valueId) {
        for (String[] row : table) {
            if (row[0].equals(valueId)) {
                return WasabiTables.row("valueId", row[0], "value", row[1]);
            }
        }
        return null;
    }

    private static JSONArray options(String[][] table) {
        JSONArray list = new JSONArray();
        for (String[] row : table) {
            list.add(WasabiTables.row("valueId", row[0], "value", row[1]));
        }
        return list;
    }

    /**
     * The offers, with their quotas in the payout currency and fees, or with their exchange rates.
     */
    private static JSONArray currencies(boolean rates) {
        JSONArray list = new JSONArray();
        for (Object[] offer : OFFERS) {
            JSONObject row = WasabiTables.row("payoutCurrency", offer[0], "country", offer[1],
                    "transferType", method(TRANSFER_TYPES, (String) offer[2]),
                    "payoutMethod", method(PAYOUT_METHODS, (String) offer[3]), "sendCurrency", "USD");
            if (rates) {
                row.put("exchangeRate", new BigDecimal((String) offer[4]));
            } else {
                BigDecimal rate = new BigDecimal((String) offer[4]);
                row.put("minQuota", MIN_QUOTA.multiply(rate));
                row.put("maxQuota", MAX_QUOTA.multiply(rate));
                row.put("yearTransferAmountQuota", YEAR_QUOTA.multiply(rate));
                row.put("feeRate", FEE_RATE);
                row.put("fixedFee", FIXED_FEE);
                row.put("status", "online");
            }
            list.add(row);
        }
        return list;
    }

    private static Object[] offer(String payoutCurrency, String transferType, String payoutMethod) {
        for (Object[] offer : OFFERS) {
            if (offer[0].equals(payoutCurrency) && offer[2].equals(transferType) && offer[3].equals(payoutMethod)) {
                return offer;
            }
        }
        throw WasabiApi.refuse("no payout for " + payoutCurrency + ", transfer type " + transferType
                + ", payout method " + payoutMethod);
    }

    /**
     * The fields a payout of the offer needs: who receives it, where it is paid, and why.
     */
    private static JSONArray fields(Object[] offer) {
        JSONArray fields = new JSONArray();
        if ("1".equals(offer[2]) || "3".equals(offer[2])) {
            fields.add(field("receiverFirstName", "text", null));
            fields.add(field("receiverLastName", "text", null));
        } else {
            fields.add(field("receiverCompanyName", "text", null));
        }
        if ("1".equals(offer[3])) {
            fields.add(field("receiverBankAccountNumber", "text", null));
            for (String[] banks : BANKS) {
                if (banks[0].equals(offer[1])) {
                    JSONArray names = new JSONArray();
                    for (int i = 1; i < banks.length; i++) {
                        names.add(WasabiTables.row("valueId", banks[i], "value", banks[i]));
                    }
                    fields.add(field("receiverBankName", "select", names));
                }
            }
            JSONArray cities = new JSONArray();
            for (String[] state : STATES) {
                if (state[0].equals(offer[1])) {
                    cities.addAll(bankCities(state));
                }
            }
            fields.add(field("receiverBankCity", "select", cities));
        } else if ("2".equals(offer[3])) {
            fields.add(field("receiverMobile", "text", null));
            fields.add(field("receiverIdNumber", "text", null));
        } else {
            fields.add(field("receiverWalletAccount", "text", null));
        }
        fields.add(field("purposeOfRemittance", "select", options(PURPOSES)));
        return fields;
    }

    private static JSONObject field(String name, String type, JSONArray selectValues) {
        return WasabiTables.row("fieldName", name, "fieldType", type, "required", true, "selectValues", selectValues);
    }

    private static JSONArray states() {
        JSONArray list = new JSONArray();
        for (String[] state : STATES) {
            list.add(WasabiTables.row("code", state[1], "name", state[2], "countryStandardCode", state[0]));
        }
        return list;
    }

    private static JSONArray bankCities(String[] state) {
        JSONArray list = new JSONArray();
        for (int i = 3; i < state.length; i++) {
            list.add(WasabiTables.row("valueId", state[1] + "-" + (i - 2), "value", state[i]));
        }
        return list;
    }

    /**
     * The bank cities of the state (of all states without one) in the countries the currency is
     * paid out in.
     */
    private static JSONArray bankCities(String payoutCurrency, String stateCode) {
        JSONArray list = new JSONArray();
        boolean offered = false;
        for (Object[] offer : OFFERS) {
            offered |= offer[0].equals(payoutCurrency);
        }
        if (!offered) {
            throw WasabiApi.refuse("currency not paid out: " + payoutCurrency);
        }
        for (String[] state : STATES) {
            boolean paidThere = false;
            for (Object[] offer : OFFERS) {
                paidThere |= offer[0].equals(payoutCurrency) && offer[1].equals(state[0]);
            }
            if (paidThere && (WasabiApi.isBlank(stateCode) || stateCode.equals(state[1]))) {
                list.addAll(bankCities(state));
            }
        }
        return list;
    }

    private static JSONObject transfer(JSONObject body) {
        Object[] offer = offer(body.getString("payoutCurrency"), body.getString("transferType"), body.getString("payoutMethod"));
        BigDecimal transferAmount = WasabiApi.positive(body, "transferAmount");
        if ("1".equals(offer[3]) && WasabiApi.isBlank(body.getString("receiverBankAccountNumber"))) {
            throw WasabiApi.refuse("receiverBankAccountNumber is required for a bank payout");
        }
        BigDecimal rate = new BigDecimal((String) offer[4]);
        BigDecimal sendAmount = transferAmount.divide(rate, 2, RoundingMode.UP);
        if (sendAmount.compareTo(MIN_QUOTA) < 0 || sendAmount.compareTo(MAX_QUOTA) > 0) {
            throw WasabiApi.refuse("amount out of range: " + sendAmount + " USD");
        }
        BigDecimal fee = sendAmount.multiply(FEE_RATE).divide(new BigDecimal("100"), 2, RoundingMode.UP).add(FIXED_FEE);
        String merchantOrderNo = WasabiApi.claim(body);
        WasabiApi.debit("USD", sendAmount.add(fee));
        String orderNo = WasabiApi.id("WG");
        JSONArray rfiInfos = new JSONArray();
        if (sendAmount.compareTo(RFI_THRESHOLD) >= 0) {
            rfiInfos.add(WasabiTables.row("orderNo", orderNo, "rfiId", WasabiApi.id("WR"), "status", "pending_check",
                    "rfiFieldInfo", WasabiTables.row("fieldName", "sourceOfFunds", "fieldType", "select",
                            "selectValues", options(SOURCES_OF_FUNDS))));
            rfiInfos.add(WasabiTables.row("orderNo", orderNo, "rfiId", WasabiApi.id("WR"), "status", "pending_check",
                    "rfiFieldInfo", WasabiTables.row("fieldName", "proofOfFunds", "fieldType", "file")));
        }
        JSONObject order = WasabiTables.row("orderNo", orderNo, "merchantOrderNo", merchantOrderNo,
                "payoutCurrency", offer[0], "country", offer[1], "transferType", offer[2], "payoutMethod", offer[3],
                "receiverBankAccountNumber", body.getString("receiverBankAccountNumber"),
                "sendCurrency", "USD", "sendAmount", sendAmount, "exchangeRate", rate, "transferAmount", transferAmount,
                "fee", fee, "status", "processing", "complianceStatus", rfiInfos.isEmpty() ? "approved" : "pending_check",
                "rfiInfos", rfiInfos, "error", null, "createTime", System.currentTimeMillis());
        ORDERS.put(orderNo, order);
        if (rfiInfos.isEmpty()) {
            moveOn(order);
        }
        return order;
    }

    private static JSONObject order(JSONObject body) {
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("orderNo").equals(body.getString("orderNo"))
                    || order.getString("merchantOrderNo").equals(body.getString("merchantOrderNo"))) {
                return order;
            }
        }
        throw WasabiApi.refuse("order not found");
    }

    /**
     * Takes the information asked for: a select field takes one of its values, a file field an
     * uploaded file; once nothing is missing, compliance approves and the transfer moves on.
     */
    private static Object submitRfi(JSONObject body) {
        JSONObject order = order(body);
        JSONArray answers = body.getJSONArray("rfiInfos");
        if (!"processing".equals(order.getString("status")) || answers == null || answers.isEmpty()) {
            throw WasabiApi.refuse("order is not waiting for information");
        }
        List<Object[]> accepted = new ArrayList<>();
        for (Object item : answers) {
            JSONObject answer = (JSONObject) item;
            JSONObject rfi = null;
            for (Object candidate : order.getJSONArray("rfiInfos")) {
                if (((JSONObject) candidate).getString("rfiId").equals(answer.getString("rfiId"))) {
                    rfi = (JSONObject) candidate;
                }
            }
            if (rfi == null || !"pending_check".equals(rfi.getString("status")) && !"rejected".equals(rfi.getString("status"))) {
                throw WasabiApi.refuse("rfi not waiting for information: " + answer.getString("rfiId"));
            }
            String value = answer.getString("rfiValue");
            JSONObject info = rfi.getJSONObject("rfiFieldInfo");
            boolean valid = !WasabiApi.isBlank(value) && ("file".equals(info.getString("fieldType")) ? WasabiApi.uploaded(value)
                    : !"select".equals(info.getString("fieldType")) || info.getJSONArray("selectValues").stream()
                    .anyMatch(option -> value.equals(((JSONObject) option).getString("valueId"))));
            if (!valid) {
                throw WasabiApi.refuse("invalid value for " + info.getString("fieldName"));
            }
            accepted.add(new Object[]{rfi, value});
        }
        for (Object[] pair : accepted) {
            ((JSONObject) pair[0]).put("status", "pending");
            ((JSONObject) pair[0]).put("rfiValue", pair[1]);
        }
        boolean complete = order.getJSONArray("rfiInfos").stream()
                .allMatch(rfi -> "pending".equals(((JSONObject) rfi).getString("status")));
        if (complete) {
            order.put("complianceStatus", "pending");
            moveOn(order);
        }
        return null;
    }

    private static void moveOn(JSONObject order) {
        if (WasabiApi.automatic()) {
            WasabiApi.later(() -> {
                if ("processing".equals(order.getString("status"))) {
                    finish(order.getString("orderNo"), "success", null);
                }
            });
        }
    }

    /**
     * Ends the transfer: on success compliance and its information are approved; on failure the
     * merchant gets the money and the fee back.
     */
    static JSONObject finish(String orderNo, String status, String reason) {
        JSONObject order = ORDERS.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("order not found: " + orderNo);
        }
        if (!"processing".equals(order.getString("status"))) {
            throw new IllegalStateException("order is " + order.getString("status"));
        }
        if ("success".equals(status)) {
            order.put("complianceStatus", "approved");
            for (Object rfi : order.getJSONArray("rfiInfos")) {
                ((JSONObject) rfi).put("status", "approved");
            }
        } else if ("fail".equals(status)) {
            WasabiApi.credit("USD", order.getBigDecimal("sendAmount").add(order.getBigDecimal("fee")));
            order.put("error", reason == null ? "payout failed" : reason);
        } else {
            throw new IllegalArgumentException("status must be success or fail");
        }
        order.put("status", status);
        WasabiApi.notifyProgram("gt_transaction", order);
        return (JSONObject) order.clone();
    }
}
