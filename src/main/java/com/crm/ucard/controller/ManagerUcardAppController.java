/*
 * Exposes the back-office HTTP API for the UCard app's content: release versions, common problems,
 * common problem types and privacy policies. Each handler maps one POST route under
 * /ucard/app/manager and binds the JSON body to a request entity. It then returns the result of
 * exactly one call on one of four injected services, so paging, persistence and business rules all
 * sit in those services. Handlers marked @Validated have their body checked by Bean Validation
 * before the service runs, while the others pass the body on as received. A ServiceException
 * thrown by a service propagates out of the handler unchanged.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemTypeDto;
import com.crm.rely.backend.core.dto.ucard.CardAppPrivacyPolicyDto;
import com.crm.rely.backend.core.dto.ucard.CardAppVersionDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeDropdown;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionDetailEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardAppCommonProblemService;
import com.crm.ucard.service.UcardAppCommonProblemTypeService;
import com.crm.ucard.service.UcardAppPrivacyPolicyService;
import com.crm.ucard.service.UcardAppVersionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * UCard App管理后台
 *
 */
@RestController
@RequestMapping("/ucard/app/manager")
public class ManagerUcardAppController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardAppController.class);

    /**
     * Serves the five /version routes: paging, add, update, delete and the latest-version lookup.
     */
    @Autowired
    private UcardAppVersionService ucardAppVersionService;

    /**
     * Serves the /common/problem routes except the /type ones, which go to the type service below.
     */
    @Autowired
    private UcardAppCommonProblemService ucardAppCommonProblemService;

    /**
     * Serves the four /privacy/policy routes.
     */
    @Autowired
    private UcardAppPrivacyPolicyService ucardAppPrivacyPolicyService;

    /**
     * Serves the /common/problem/type routes, including the dropdown listing.
     */
    @Autowired
    private UcardAppCommonProblemTypeService ucardAppCommonProblemTypeService;

    @PostMapping("/version/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardAppVersionDto> getCardAppVersionPageList(@RequestBody CardAppVersionPageEntity pageEntity) throws ServiceException {
        // Paging and filter fields arrive in the body entity, and the service returns the rows
        // together with pager data in ResultWithPagerDto.
        return ucardAppVersionService.getCardAppVersionPageList(pageEntity);
    }

    @PostMapping("/version/add")
    @FeignClientAnnotation
    BaseResultDto addCardAppVersion(@RequestBody CardAppVersionAddEntity addEntity) throws ServiceException {
        // There is no @Validated here, so any field checks on the add entity are left to the
        // service.
        return ucardAppVersionService.addCardAppVersion(addEntity);
    }

    @PostMapping("/version/update")
    @FeignClientAnnotation
    BaseResultDto updateCardAppVersion(@RequestBody CardAppVersionUpdateEntity updateEntity) throws ServiceException {
        // Like add, the update body is not validated at this layer before reaching the service.
        return ucardAppVersionService.updateCardAppVersion(updateEntity);
    }

    @PostMapping("/version/delete")
    @FeignClientAnnotation
    BaseResultDto deleteCardAppVersion(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        // Delete takes BaseDeleteEntities, the same body type as every other delete route in this
        // controller, so one payload shape serves versions, problems, types and policies.
        return ucardAppVersionService.deleteCardAppVersion(deleteEntity);
    }

    // 最新版本信息
    @PostMapping("/version/detail")
    @FeignClientAnnotation
    public BaseResultDto getLatestCardAppVersion(@RequestBody @Validated CardAppVersionDetailEntity entity) throws ServiceException {
        // The detail entity is validated first, so a body that breaks its constraints is rejected
        // with a validation error before the service lookup runs.
        return ucardAppVersionService.getLatestCardAppVersion(entity);
    }

    @PostMapping("/common/problem/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardAppCommonProblemDto> getCardAppCommonProblemPageList(@RequestBody CardAppCommonProblemPageEntity pageEntity) throws ServiceException {
        // Problem paging uses its own page entity and DTO, separate from the problem type list
        // further down.
        return ucardAppCommonProblemService.getCardAppCommonProblemPageList(pageEntity);
    }

    @PostMapping("/common/problem/add")
    @FeignClientAnnotation
    BaseResultDto addCardAppCommonProblem(@RequestBody CardAppCommonProblemAddEntity addEntity) throws ServiceException {
        // The problem add body is not validated here, unlike the privacy policy and problem type
        // adds.
        return ucardAppCommonProblemService.addCardAppCommonProblem(addEntity);
    }

    @PostMapping("/common/problem/update")
    @FeignClientAnnotation
    BaseResultDto updateCardAppCommonProblem(@RequestBody CardAppCommonProblemUpdateEntity updateEntity) throws ServiceException {
        // The problem update body is passed to the service without validation at this layer.
        return ucardAppCommonProblemService.updateCardAppCommonProblem(updateEntity);
    }

    @PostMapping("/common/problem/delete")
    @FeignClientAnnotation
    BaseResultDto deleteCardAppCommonProblem(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        return ucardAppCommonProblemService.deleteCardAppCommonProblem(deleteEntity);
    }

    /**
     * Returns privacy policy rows with pager data, following the same pattern as the version and
     * problem lists.
     */
    @PostMapping("/privacy/policy/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardAppPrivacyPolicyDto> getCardAppPrivacyPolicyPageList(@RequestBody CardAppPrivacyPolicyPageEntity pageEntity)
            throws ServiceException {
        return ucardAppPrivacyPolicyService.getCardAppPrivacyPolicyPageList(pageEntity);
    }

    @PostMapping("/privacy/policy/add")
    @FeignClientAnnotation
    BaseResultDto addCardAppPrivacyPolicy(@RequestBody @Validated CardAppPrivacyPolicyAddEntity addEntity) throws ServiceException {
        // Policy add and update are validated, so constraint violations fail before the service is
        // called.
        return ucardAppPrivacyPolicyService.addCardAppPrivacyPolicy(addEntity);
    }

    @PostMapping("/privacy/policy/update")
    @FeignClientAnnotation
    BaseResultDto updateCardAppPrivacyPolicy(@RequestBody @Validated CardAppPrivacyPolicyUpdateEntity updateEntity) throws ServiceException {
        return ucardAppPrivacyPolicyService.updateCardAppPrivacyPolicy(updateEntity);
    }

    @PostMapping("/privacy/policy/delete")
    @FeignClientAnnotation
    BaseResultDto deleteCardAppPrivacyPolicy(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        // Policy delete reuses BaseDeleteEntities and, unlike add and update, skips validation.
        return ucardAppPrivacyPolicyService.deleteCardAppPrivacyPolicy(deleteEntity);
    }

    // APP常见问题类型
    @PostMapping("/common/problem/type/page")
    @FeignClientAnnotation
    ResultWithPagerDto<CardAppCommonProblemTypeDto> getCardAppCommonProblemTypePageList(@RequestBody CardAppCommonProblemTypePageEntity commonProblemTypePageEntity)
            throws ServiceException {
        // Problem types are paged through their own page entity and service, independent of the
        // problem list.
        return ucardAppCommonProblemTypeService.getCardAppCommonProblemTypePageList(commonProblemTypePageEntity);
    }

    @PostMapping("/common/problem/type/add")
    @FeignClientAnnotation
    BaseResultDto addCardAppCommonProblemType(@RequestBody @Validated CardAppCommonProblemTypeAddEntity commonProblemTypeAddEntity) throws ServiceException {
        // Type add and update are validated before the type service sees them.
        return ucardAppCommonProblemTypeService.addCardAppCommonProblemType(commonProblemTypeAddEntity);
    }

    @PostMapping("/common/problem/type/update")
    @FeignClientAnnotation
    BaseResultDto updateCardAppCommonProblemType(@RequestBody @Validated CardAppCommonProblemTypeUpdateEntity commonProblemTypeUpdateEntity) throws ServiceException {
        return ucardAppCommonProblemTypeService.updateCardAppCommonProblemType(commonProblemTypeUpdateEntity);
    }

    @PostMapping("/common/problem/type/delete")
    @FeignClientAnnotation
    BaseResultDto deleteCardAppCommonProblemType(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        // Type delete goes only through the type service, with the shared BaseDeleteEntities body.
        return ucardAppCommonProblemTypeService.deleteCardAppCommonProblemType(deleteEntity);
    }

    @PostMapping("/common/problem/type/dropdown")
    @FeignClientAnnotation
    BaseResultDto cardAppCommonProblemTypeDropdown(@RequestBody @Validated CardAppCommonProblemTypeDropdown dropdown) throws ServiceException {
        // The dropdown takes a validated filter entity in the body, unlike the blockchain
        // dropdown, which takes no body.
        return ucardAppCommonProblemTypeService.cardAppCommonProblemTypeDropdown(dropdown);
    }
}
