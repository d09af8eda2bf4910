/*
 * Starts an in-memory ActiveMQ broker with scheduler support, opens one JMS connection, then
 * starts a JDK HttpServer whose single root context dispatches each request by exact path, or else
 * by a registered prefix ending in "/". Only after that does it register each service's routes and
 * queue consumers, because consume needs the started connection. start() is synchronized and keeps
 * one instance per JVM. Each consume call opens a session that stays open for its listener, while
 * send opens and closes a session per message. An unmatched path gets a 404 JSON body, and a
 * handler exception gets a 500 with no body.
 */
package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for everything outside the program: it runs the message broker (ActiveMQ, with
 * delayed delivery) on 127.0.0.1:61616, serves the outside HTTP services on 127.0.0.1:18090 and
 * consumes the queues that other services would consume. State is kept in memory.
 */
public final class StandIn {

    private static final Logger log = LoggerFactory.getLogger(StandIn.class);

    public static final int HTTP_PORT = 18090;
    public static final String BROKER_URL = "tcp://127.0.0.1:61616";
    /** Where the program listens, for the notifications the stand-in servers send it. */
    public static final String PROGRAM_URL = System.getProperty("program.url", "http://127.0.0.1:18080");

    private static StandIn running;

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private BrokerService broker;
    private HttpServer http;
    private Connection connection;

    /**
     * A path's answer to a request.
     */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /**
     * What a queue consumer does with a message's text.
     */
    public interface Consumer {
        void accept(String text) throws Exception;
    }

    public static final class Request {
        public final String path;
        public final String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String path, String query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String param(String name) {
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].equals(name)) {
                        return kv.length > 1 ? java.net.URLDecoder.decode(kv[1]) : "";
                    }
                }
            }
            return null;
        }
    }

    public static final class Reply {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply json(Object body) {
            return new Reply(200, body instanceof String ? (String) body : JSON.toJSONString(body));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /**
     * Starts the stand-in once per JVM and returns it.
     */
    public static synchronized StandIn start() throws Exception {
        if (running == null) {
            StandIn standIn = new StandIn();
            standIn.run();
            running = standIn;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        log.info("stand-in ready: broker {}, http 127.0.0.1:{}", BROKER_URL, HTTP_PORT);
        Thread.currentThread().join();
    }

    private void run() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("standin");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setSchedulerSupport(true);
        broker.addConnector(BROKER_URL);
        broker.start();
        broker.waitUntilStarted();

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER_URL);
        factory.setTrustAllPackages(true);
        connection = factory.createConnection();
        connection.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::serve);
        http.start();

        SiblingServices.register(this);
        MailService.register(this);
        FinanceService.register(this);
        WasabiApi.register(this);
        UcardProviderApi.register(this);
        VaultodyApi.register(this);
        MerchantSite.register(this);
    }

    /**
     * Serves the path; a path that ends with "/" also serves every path under it.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Consumes a queue; a message the consumer fails on is logged and dropped.
     */
    public void consume(String queue, Consumer consumer) throws Exception {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageConsumer messageConsumer = session.createConsumer(session.createQueue(queue));
        messageConsumer.setMessageListener(message -> {
            try {
                consumer.accept(((TextMessage) message).getText());
            } catch (Exception e) {
                log.error("stand-in consumer of {} failed", queue, e);
            }
        });
    }

    /**
     * Sends a text message to a queue of the broker.
     */
    public void send(String queue, String text) throws Exception {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            session.createProducer(session.createQueue(queue)).send(session.createTextMessage(text));
        } finally {
            session.close();
        }
    }

    /**
     * Posts a JSON body to a path of the program and returns the answer's text.
     */
    public static String postToProgram(String path, Map<String, String> headers, String body) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(PROGRAM_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        headers.forEach(connection::setRequestProperty);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return in == null ? "" : new String(read(in), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) {
        try {
            Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    read(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            Route route = routes.get(request.path);
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (route == null && entry.getKey().endsWith("/") && request.path.startsWith(entry.getKey())) {
                    route = entry.getValue();
                }
            }
            Reply reply = route == null ? new Reply(404, "{\"code\":404,\"msg\":\"no such path\"}") : route.handle(request);
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            log.error("stand-in failed on {}", exchange.getRequestURI(), e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer is already gone
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
