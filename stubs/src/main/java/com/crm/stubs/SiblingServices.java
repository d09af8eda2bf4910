package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sibling services the program calls through Feign (CUSTOM-SERVICE and the
 * others) and for the address-by-IP lookup; each answers from its own tables.
 */
final class SiblingServices {

    /** id, parent id, code, English name, Chinese name */
    private static final Object[][] COUNTRIES = {
            {1L, 0L, "CN", "China", "中国"},
            {2L, 0L, "US", "United States", "美国"},
            {3L, 0L, "GB", "United Kingdom", "英国"},
            {4L, 0L, "SG", "Singapore", "新加坡"},
            {11L, 1L, "BJ", "Beijing", "北京"},
            {12L, 1L, "SH", "Shanghai", "上海"},
            {21L, 2L, "CA", "California", "加利福尼亚"},
            {22L, 2L, "NY", "New York", "纽约"},
    };

    /** address prefix, place */
    private static final String[][] PLACES = {
            {"127.", "Local network"},
            {"10.", "Private network"},
            {"192.168.", "Private network"},
            {"8.8.", "United States"},
            {"114.114.", "China"},
    };

    private SiblingServices() {
    }

    static void register(StandIn standIn) {
        standIn.route("/country/ucard/get", request -> {
            JSONObject body = JSON.parseObject(request.text());
            long pid = body == null || body.getLong("pid") == null ? 0L : body.getLong("pid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] row : COUNTRIES) {
                if ((Long) row[1] == pid) {
                    Map<String, Object> country = new LinkedHashMap<>();
                    country.put("id", row[0]);
                    country.put("pid", row[1]);
                    country.put("code", row[2]);
                    country.put("name", row[3]);
                    country.put("nameCn", row[4]);
                    list.add(country);
                }
            }
            return StandIn.Reply.json(result(list));
        });
        standIn.route("/ip/address", request -> {
            String ip = request.param("ip");
            for (String[] place : PLACES) {
                if (ip != null && ip.startsWith(place[0])) {
                    return new StandIn.Reply(200, place[1]);
                }
            }
            return new StandIn.Reply(200, "Unknown");
        });
    }

    /**
     * The answer form of the sibling services: code 200 with the data.
     */
    static Map<String, Object> result(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 200);
        result.put("msg", "success");
        result.put("data", data);
        return result;
    }
}
