/*
 * Exposes back-office POST routes under /ucard/blockchain/manager for two kinds of blockchain
 * settings, base configs and rate configs, plus a dropdown. Every handler forwards its JSON body,
 * or nothing in the case of the dropdown, to one call on the single injected
 * UcardBlockchainService and returns that result as-is. No handler here uses @Validated, so any
 * input checks for these entities take place in the service. A ServiceException from the service
 * propagates to the caller unchanged.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainRateConfigDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardBlockchainService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ucard/blockchain/manager")
public class ManagerUcardBlockchainController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardBlockchainController.class);

    /**
     * This is the sole dependency: the config routes, the rate config routes and the dropdown all
     * call it, so a change to its method signatures touches every handler here.
     */
    @Autowired
    private UcardBlockchainService ucardBlockchainService;

    @PostMapping("/config/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardBlockchainConfigDto> getCardBlockchainConfigPageList(@RequestBody CardBlockchainConfigPageEntity pageEntity) throws ServiceException {
        // Lists base configs page by page and returns the rows with pager data in
        // ResultWithPagerDto.
        return ucardBlockchainService.getCardBlockchainConfigPageList(pageEntity);
    }

    @PostMapping("/dropdown")
    @FeignClientAnnotation
    BaseResultDto getCardBlockchainDropdown() throws ServiceException {
        // Takes no request body, so whatever a client posts is ignored and the list comes entirely
        // from the service.
        return ucardBlockchainService.getCardBlockchainDropdown();
    }

    @PostMapping("/config/add")
    @FeignClientAnnotation
    BaseResultDto addCardBlockchainConfig(@RequestBody CardBlockchainConfigAddEntity addEntity) throws ServiceException {
        // The add body goes to the service unchecked at this layer.
        return ucardBlockchainService.addCardBlockchainConfig(addEntity);
    }

    @PostMapping("/config/update")
    @FeignClientAnnotation
    BaseResultDto updateCardBlockchainConfig(@RequestBody CardBlockchainConfigUpdateEntity updateEntity) throws ServiceException {
        // The update body is likewise passed through without validation.
        return ucardBlockchainService.updateCardBlockchainConfig(updateEntity);
    }

    @PostMapping("/config/delete")
    @FeignClientAnnotation
    BaseResultDto deleteCardBlockchainConfig(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        // Delete shares the BaseDeleteEntities body type with the rate config delete route below.
        return ucardBlockchainService.deleteCardBlockchainConfig(deleteEntity);
    }

    @PostMapping("/rate/config/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardBlockchainRateConfigDto> getCardBlockchainRateConfigPageList(@RequestBody CardBlockchainRateConfigPageEntity pageEntity) throws ServiceException {
        // Rate configs are paged with their own page entity and DTO, separate from the base config
        // list above.
        return ucardBlockchainService.getCardBlockchainRateConfigPageList(pageEntity);
    }

    @PostMapping("/rate/config/add")
    @FeignClientAnnotation
    BaseResultDto addCardBlockchainRateConfig(@RequestBody CardBlockchainRateConfigAddEntity addEntity) throws ServiceException {
        // Adding a rate config is a separate service call from adding a base config, with its own
        // entity type.
        return ucardBlockchainService.addCardBlockchainRateConfig(addEntity);
    }

    @PostMapping("/rate/config/update")
    @FeignClientAnnotation
    BaseResultDto updateCardBlockchainRateConfig(@RequestBody CardBlockchainRateConfigUpdateEntity updateEntity) throws ServiceException {
        return ucardBlockchainService.updateCardBlockchainRateConfig(updateEntity);
    }

    @PostMapping("/rate/config/delete")
    @FeignClientAnnotation
    BaseResultDto deleteCardBlockchainRateConfig(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        // Removes rate configs through the shared BaseDeleteEntities shape.
        return ucardBlockchainService.deleteCardBlockchainRateConfig(deleteEntity);
    }
}
