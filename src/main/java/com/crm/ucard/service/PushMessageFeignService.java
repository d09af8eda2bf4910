package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * 消息推送服务
 */
@FeignClient(name = "NEWS-SERVICE", path = "/push/message/ucard")
public interface PushMessageFeignService {

    /**
     * 根据不同的消息类型推送对应消息 按cId
     *
     * @param entity entity
     */
    @PostMapping("/custom/id/notice")
    BaseResultDto pushMessageUcardCustomIdNotice(WebsocketPushMessageByCustomIdEntity entity) throws Exception;

}
