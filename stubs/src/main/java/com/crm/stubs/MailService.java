package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the mail and notice services: it takes the mails queued on EMAIL.NEW and the
 * notices on WEB_NOTICE_PUT_RECORD, logs each and keeps the mails it would have sent.
 */
public final class MailService {

    private static final Logger log = LoggerFactory.getLogger(MailService.class);

    private static final List<JSONObject> SENT = new CopyOnWriteArrayList<>();

    private MailService() {
    }

    static void register(StandIn standIn) throws Exception {
        standIn.consume("EMAIL.NEW", text -> {
            JSONObject mail = JSON.parseObject(text);
            log.info("mail {} to {}: {}", mail.getString("templateName"), mail.getString("users"), mail.get("map"));
            SENT.add(mail);
        });
        standIn.consume("WEB_NOTICE_PUT_RECORD", text -> log.info("web notice {}", text));
    }

    /**
     * The newest mail sent to the address with the template, or null.
     */
    public static JSONObject lastMail(String users, String templateName) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            JSONObject mail = SENT.get(i);
            if (users.equals(mail.getString("users")) && templateName.equals(mail.getString("templateName"))) {
                return mail;
            }
        }
        return null;
    }
}
