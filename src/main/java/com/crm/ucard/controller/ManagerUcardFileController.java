/*
 * Back-office file API under /ucard/file/manager. One route takes a multipart upload and hands it
 * to WasabiDocumentApiService for checking. The remaining routes take JSON bodies that describe
 * file records and pass them to UcardFileService to create, update, delete or search them page by
 * page.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardFileDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardFileAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardFilePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardFileUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardFileService;
import com.crm.ucard.service.WasabiDocumentApiService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * UCard文件相关接口
 */
@RestController
@RequestMapping("/ucard/file/manager")
public class ManagerUcardFileController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardFileController.class);

    /**
     * Used only by the validation route; none of the record routes call it.
     */
    @Autowired
    private WasabiDocumentApiService wasabiDocumentApiService;

    @Autowired
    private UcardFileService ucardFileService;

    @PostMapping("/validated/file")
    @FeignClientAnnotation
    public void validatedFile(@RequestParam(name = "file") MultipartFile file) throws ServiceException {
        // The file arrives as the multipart part named "file", not as JSON. The method returns
        // nothing, so a passing check gives an empty response and a failing one surfaces as the
        // ServiceException the service throws.
        wasabiDocumentApiService.validatedFile(file);
    }

    // 创建文件信息
    @PostMapping("/add")
    @FeignClientAnnotation
    public BaseResultDto cardFileAdd(@RequestBody @Validated CardFileAddEntity addEntity) throws ServiceException {
        // The add body is validated before the record is created.
        return ucardFileService.cardFileAdd(addEntity);
    }

    // 更新文件信息
    @PostMapping("/update")
    @FeignClientAnnotation
    public BaseResultDto cardFileUpdate(@RequestBody @Validated CardFileUpdateEntity updateEntity) throws ServiceException {
        // The update body is validated too, so invalid updates never reach the service.
        return ucardFileService.cardFileUpdate(updateEntity);
    }

    @PostMapping("/delete")
    @FeignClientAnnotation
    public BaseResultDto cardFileDelete(@RequestBody BaseDeleteEntities deleteEntity) throws ServiceException {
        // The delete body is not validated here and goes straight to the service.
        return ucardFileService.cardFileDelete(deleteEntity);
    }

    // 文件查询
    @PostMapping("/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardFileDto> cardFileSearchList(@RequestBody CardFilePageEntity pageEntity) throws ServiceException {
        // Returns the matching file records with pager data.
        return ucardFileService.cardFileSearchList(pageEntity);
    }
}
