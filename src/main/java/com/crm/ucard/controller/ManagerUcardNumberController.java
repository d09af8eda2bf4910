/*
 * Exposes card-number management as POST endpoints under /ucard/number/manager. Each handler takes
 * a JSON request body and passes it unchanged to the injected number service, then returns that
 * service's result as is. The controller keeps no state and needs no call order. Any
 * ServiceException from the service propagates to Spring's error handling. Only the verify
 * endpoint validates its body before delegating.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardNumberAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberVerifyEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardNumberService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * card number api
 *
 */

@RestController
@RequestMapping("/ucard/number/manager")
public class ManagerUcardNumberController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardNumberController.class);

    /**
     * Field injection is required by default, so the application context fails to start if no
     * matching service bean exists.
     */
    @Autowired
    private UcardNumberService ucardNumberService;

    /**
     * verify card number info
     *
     * @param entity query info
     * @return result
     * @throws ServiceException
     */
    @PostMapping("/verify")
    @FeignClientAnnotation
    public BaseResultDto cardNumberVerify(@RequestBody @Validated CardNumberVerifyEntity entity) throws ServiceException {
        // @Validated makes Spring check the constraint annotations on the body first. A body that
        // breaks them is rejected with a validation exception, and this line never runs.
        return ucardNumberService.cardNumberVerify(entity);
    }

    /**
     * 导入卡号信息
     *
     * @param entityList 卡号信息列表
     * @return 导入结果
     * @throws ServiceException
     */
    @PostMapping("/import")
    @FeignClientAnnotation
    BaseResultDto cardNumberImport(@RequestBody List<CardNumberAddEntity> entityList) throws ServiceException {
        // The whole list goes to the service in one call, with no empty-list or null-element check
        // at this layer.
        return ucardNumberService.cardNumberImport(entityList);
    }

    @PostMapping("/list")
    @FeignClientAnnotation
    ResultWithPagerDto<CardNumberDto> queryCardNumberList(@RequestBody CardNumberPageEntity entity) throws ServiceException {
        // Returns a paged result. The dropdown endpoint below takes the same filter entity but
        // answers with a plain BaseResultDto.
        return ucardNumberService.queryCardNumberList(entity);
    }

    @PostMapping("/dropdown")
    @FeignClientAnnotation
    BaseResultDto queryCardNumberDropdown(@RequestBody CardNumberPageEntity entity) throws ServiceException {
        return ucardNumberService.queryCardNumberDropdown(entity);
    }

    @PostMapping("/update/status")
    @FeignClientAnnotation
    BaseResultDto saveCardNumberStatus(@RequestBody CardNumberUpdateEntity entity) throws ServiceException {
        // No validation is applied here, so the status body reaches the service exactly as
        // deserialized.
        return ucardNumberService.saveCardNumberStatus(entity);
    }

    /**
     * delete card numbers
     *
     * @param entity id list to delete
     * @return delete result
     * @throws ServiceException
     */
    @PostMapping("/delete")
    @FeignClientAnnotation
    public BaseResultDto deleteCardNumber(@RequestBody BaseDeleteEntities entity) throws ServiceException {
        // Takes the shared BaseDeleteEntities id-list body rather than a type specific to card
        // numbers.
        return ucardNumberService.deleteCardNumber(entity);
    }

}
