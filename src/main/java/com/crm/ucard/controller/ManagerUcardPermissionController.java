/*
 * Provides paged listing, add, update and delete of card permissions under
 * /ucard/permission/manager. Every handler is a one-line pass-through of the raw JSON body to the
 * permission service. No input checks happen at this layer. A ServiceException from the service
 * propagates unchanged, and each result is returned as the service built it.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.entity.ucard.CardPermissionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionDeleteEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardPermissionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ucard/permission/manager")
public class ManagerUcardPermissionController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardPermissionController.class);

    @Autowired
    private UcardPermissionService ucardPermissionService;


    @PostMapping("/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardPermissionDto> queryPermissionPageList(@RequestBody CardPermissionPageEntity entity) throws ServiceException {
        // Returns one page of permission records together with pager data.
        return ucardPermissionService.queryPermissionPageList(entity);
    }

    @PostMapping("/add")
    @FeignClientAnnotation
    public BaseResultDto permissionAdd(@RequestBody CardPermissionAddEntity entity) throws ServiceException {
        return ucardPermissionService.addPermission(entity);
    }

    /**
     * Shares the Java name permissionAdd with the handler above by overloading on the body type.
     * Spring routes by path, so this method serves /update and calls updatePermission.
     */
    @PostMapping("/update")
    @FeignClientAnnotation
    public BaseResultDto permissionAdd(@RequestBody CardPermissionUpdateEntity entity) throws ServiceException {
        return ucardPermissionService.updatePermission(entity);
    }

    @PostMapping("/delete")
    @FeignClientAnnotation
    public BaseResultDto permissionDelete(@RequestBody CardPermissionDeleteEntity entity) throws ServiceException {
        // Uses its own CardPermissionDeleteEntity body rather than the BaseDeleteEntities id list
        // that the card-number controller accepts.
        return ucardPermissionService.deletePermission(entity);
    }


}
