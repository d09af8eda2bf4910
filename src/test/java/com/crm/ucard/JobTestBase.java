/*
 * Gives the job tests a shared base that starts StandIn once, boots the program's Spring context
 * on its defined port, and offers helpers around MockMvc and Redis. Every request helper funnels
 * into the builder-based post, which attaches JSON, sets the optional Access-Token header and
 * parses the reply as JSON. Sessions are made two ways: login goes through the program's own
 * endpoint, while managerToken writes a session straight into Redis. The await helper lets
 * subclasses poll for effects that arrive asynchronously.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;
import com.crm.stubs.StandIn;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertTrue;

/**
 * Runs the jobs through the program's own context, against MariaDB, Redis and the stand-in,
 * which starts in this JVM before the context. The program listens on its port, so the
 * stand-in's notifications reach it.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = UcardApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
public abstract class JobTestBase {

    public static final String EMAIL = "demo@ucard.test";
    public static final String PASSWORD = "Passw0rd!";

    static {
        try {
            StandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected RedisService redisService;

    /**
     * Posts the body (an object as its JSON) with the token, and answers the result's JSON.
     */
    protected JSONObject post(String path, Object body, String token) throws Exception {
        return post(MockMvcRequestBuilders.post(path), body, token);
    }

    /**
     * A String body is sent as it stands, so raw JSON such as "{}" passes through; any other
     * object is serialised with fastjson. A null token sends no Access-Token header at all. A
     * reply that is not JSON fails in the parse.
     */
    protected JSONObject post(MockHttpServletRequestBuilder request, Object body, String token) throws Exception {
        request.contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body));
        if (token != null) {
            request.header("Access-Token", token);
        }
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    protected String login(String loginName, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("loginName", loginName);
        body.put("password", password);
        // The session token is the reply's data field, ready to be passed as the token argument of
        // post.
        return post("/custom/login", body, null).getString("data");
    }

    /**
     * A back-office session, as the manager service keeps it in the shared Redis.
     */
    protected String managerToken() throws Exception {
        InfoEntity manager = new InfoEntity();
        // Id 9001 is the user that the approve calls in subclasses name as approveUser and
        // operateUser.
        manager.setId(9001L);
        manager.setFirstName("Back");
        manager.setLastName("Office");
        String token = UUIDUtil.getUUID();
        // The expiry argument is 60 * 60 * 1000 = 3,600,000.
        redisService.save(token, manager, 60 * 60 * 1000L);
        return token;
    }

    /** a notification from the card issuer, as its signature, category and body came */
    protected JSONObject callback(String category, String body, String signature) throws Exception {
        // No content type is set, and each call gets a fresh request id, so resending the same
        // body and signature reaches the endpoint as a new request.
        return JSONObject.parseObject(mvc.perform(MockMvcRequestBuilders.post("/wasabi/callback").content(body)
                .header("x-wsb-category", category).header("x-wsb-signature", signature)
                .header("x-wsb-request-id", UUIDUtil.getUUID())).andReturn().getResponse().getContentAsString());
    }

    /** the start of today, as a date filter takes it */
    protected static long today() {
        // Midnight of the current day in the JVM's default zone, as epoch milliseconds.
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Waits up to ten seconds for an asynchronous step (a queue, a notification) to show.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 100 polls with 100 ms sleeps give about ten seconds. An exception thrown by the
        // condition is not retried; it ends the wait at once.
        for (int i = 0; i < 100; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(100);
        }
        // One last check after the loop, so a condition met during the final sleep still passes.
        assertTrue("condition not met in time", condition.call());
    }
}
