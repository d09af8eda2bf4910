/*
 * Puts text messages on named broker queues through Spring's JmsTemplate, either at once or after
 * a delay. The message body is always text: strings go as they are, other objects as fastjson
 * JSON.
 */
package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;

import org.apache.activemq.ScheduledMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Service;

/**
 * Sends text messages to broker queues; a body that is not a string goes as its JSON.
 */
@Service
public class MqSendService {

    @Autowired
    private JmsTemplate jmsTemplate;

    public void send(String queue, Object body) {
        // A delay of 0 sets no schedule property, so the message is delivered at once.
        send(queue, body, 0L);
    }

    /**
     * Sends the message to be delivered after the given milliseconds.
     */
    public void send(String queue, Object body, long delayMillis) {
        // A String body is sent unchanged, not wrapped as a JSON string in quotes.
        String text = body instanceof String ? (String) body : JSON.toJSONString(body);
        jmsTemplate.send(queue, session -> {
            javax.jms.TextMessage message = session.createTextMessage(text);
            // Only a positive delay sets the ActiveMQ delay property; the broker honours it only
            // when its scheduler is turned on.
            if (delayMillis > 0) {
                message.setLongProperty(ScheduledMessage.AMQ_SCHEDULED_DELAY, delayMillis);
            }
            return message;
        });
    }
}
