package com.crm.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * The card issuer stand-in's reference tables: regions with their dialling codes, cities with
 * their areas, occupations and the card types it issues. The remittance tables are in
 * WasabiRemittance.
 */
final class WasabiTables {

    /** region code, standard code, name, dialling code */
    static final String[][] REGIONS = {
            {"CN", "CHN", "China", "+86"},
            {"HK", "HKG", "Hong Kong", "+852"},
            {"SG", "SGP", "Singapore", "+65"},
            {"US", "USA", "United States", "+1"},
            {"GB", "GBR", "United Kingdom", "+44"},
            {"DE", "DEU", "Germany", "+49"},
            {"PH", "PHL", "Philippines", "+63"},
            {"IN", "IND", "India", "+91"},
            {"JP", "JPN", "Japan", "+81"},
            {"AU", "AUS", "Australia", "+61"},
    };

    /** region code, city code, city name, then the city's areas */
    static final String[][] CITIES = {
            {"CN", "CN-BJ", "Beijing", "Chaoyang", "Haidian"},
            {"CN", "CN-SH", "Shanghai", "Pudong", "Xuhui"},
            {"HK", "HK-HK", "Hong Kong Island", "Central", "Wan Chai"},
            {"SG", "SG-SG", "Singapore", "Central"},
            {"US", "US-NY", "New York", "Manhattan", "Brooklyn"},
            {"US", "US-LA", "Los Angeles", "Hollywood"},
            {"GB", "GB-LND", "London", "Westminster", "Camden"},
            {"DE", "DE-BER", "Berlin", "Mitte"},
            {"PH", "PH-MNL", "Manila", "Ermita"},
            {"IN", "IN-MUM", "Mumbai", "Andheri"},
            {"JP", "JP-TYO", "Tokyo", "Shibuya", "Shinjuku"},
            {"AU", "AU-SYD", "Sydney", "Parramatta"},
    };

    /** occupation code, description */
    static final String[][] OCCUPATIONS = {
            {"11-1011", "Chief Executives"},
            {"13-2011", "Accountants and Auditors"},
            {"15-1252", "Software Developers"},
            {"25-2021", "Elementary School Teachers"},
            {"29-1141", "Registered Nurses"},
            {"41-2031", "Retail Salespersons"},
            {"53-3032", "Truck Drivers"},
            {"00-0001", "Student"},
            {"00-0002", "Retired"},
            {"00-0003", "Self-employed"},
    };

    /**
     * card type id, name, type, BIN, needs a holder, holder model, what it supports, recharge
     * fixed fee, recharge fee rate (percent)
     */
    static final Object[][] CARD_TYPES = {
            {111001L, "Virtual Visa USD", "Virtual", "428852", false, "B2B", "Online,Apple Pay,Google Pay", "0.00", "1.00"},
            {111002L, "Physical Visa USD", "Physical", "453271", true, "B2C", "POS,ATM,Online", "0.00", "1.50"},
            {111003L, "Physical Mastercard USD", "Physical", "522981", true, "B2B", "POS,ATM,Online", "0.00", "2.00"},
    };

    /** The merchant categories (MCC) every card type declines. */
    static final String[] RISK = {"7995", "6051"};

    static final BigDecimal RECHARGE_MIN = new BigDecimal("10");
    static final BigDecimal RECHARGE_MAX = new BigDecimal("10000");

    private WasabiTables() {
    }

    static JSONArray regions() {
        JSONArray list = new JSONArray();
        for (String[] region : REGIONS) {
            list.add(row("code", region[0], "standardCode", region[1], "name", region[2]));
        }
        return list;
    }

    static JSONArray mobileAreaCodes() {
        JSONArray list = new JSONArray();
        for (String[] region : REGIONS) {
            list.add(row("code", region[3], "areaCode", region[0], "name", region[2]));
        }
        return list;
    }

    /**
     * Cities of the region asked for (all without one), each holding its areas.
     */
    static JSONArray cities(String country) {
        JSONArray list = new JSONArray();
        for (String[] city : CITIES) {
            if (country == null || country.equals(city[0])) {
                JSONObject row = row("code", city[1], "name", city[2], "country", city[0]);
                JSONArray areas = new JSONArray();
                for (int i = 3; i < city.length; i++) {
                    areas.add(row("code", city[1] + "-" + (i - 2), "name", city[i]));
                }
                row.put("areas", areas);
                list.add(row);
            }
        }
        return list;
    }

    /**
     * The same cities and areas as one flat list, each with the code of its parent.
     */
    static JSONArray citiesV2(String country) {
        JSONArray list = new JSONArray();
        for (Object item : cities(country)) {
            JSONObject city = (JSONObject) item;
            list.add(row("code", city.get("code"), "name", city.get("name"), "country", city.get("country"),
                    "parentCode", city.get("country")));
            for (Object area : city.getJSONArray("areas")) {
                list.add(row("code", ((JSONObject) area).get("code"), "name", ((JSONObject) area).get("name"),
                        "country", city.get("country"), "parentCode", city.get("code")));
            }
        }
        return list;
    }

    static JSONArray occupations() {
        JSONArray list = new JSONArray();
        for (String[] occupation : OCCUPATIONS) {
            list.add(row("occupationCode", occupation[0], "description", occupation[1]));
        }
        return list;
    }

    static JSONArray cardTypes() {
        JSONArray list = new JSONArray();
        for (Object[] type : CARD_TYPES) {
            list.add(cardType((Long) type[0]));
        }
        return list;
    }

    /**
     * The card type with its holder metadata, or null when the issuer has no such type.
     */
    static JSONObject cardType(Long cardTypeId) {
        for (Object[] type : CARD_TYPES) {
            if (type[0].equals(cardTypeId)) {
                JSONArray regions = new JSONArray();
                JSONArray areaCodes = new JSONArray();
                for (String[] region : REGIONS) {
                    regions.add(region[0]);
                    areaCodes.add(region[3]);
                }
                JSONObject row = row("cardTypeId", type[0], "cardName", type[1], "type", type[2], "bin", type[3],
                        "currency", "USD", "rechargeMinQuota", RECHARGE_MIN, "rechargeMaxQuota", RECHARGE_MAX,
                        "rechargeCurrency", "USD", "rechargeDigital", "2", "rechargeFixedFee", new BigDecimal((String) type[7]),
                        "rechargeFeeRate", new BigDecimal((String) type[8]));
                row.put("risk", new JSONArray(Arrays.asList((Object[]) RISK)));
                row.put("support", new JSONArray(Arrays.asList((Object[]) ((String) type[6]).split(","))));
                row.put("supportHolderAreaCode", areaCodes);
                row.put("supportHolderRegin", regions);
                row.put("metadata", row("needCardHolder", type[4], "cardHolderModel", type[5]));
                return row;
            }
        }
        return null;
    }

    /**
     * Whether the holder's region (its code or standard code) is one the card type serves.
     */
    static boolean servesRegion(JSONObject cardType, String country) {
        for (String[] region : REGIONS) {
            if ((region[0].equals(country) || region[1].equals(country))
                    && cardType.getJSONArray("supportHolderRegin").contains(region[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A JSON object of name/value pairs, in order.
     */
    static JSONObject row(Object... pairs) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
