/*
 * Serves the card operation log to managers as a paged query and a full export, both filtered by
 * the same CardOperatePageEntity. The paged read goes to the card service and the export goes to
 * the export service. The two results therefore come from separate service code even though they
 * share one filter type. Both handlers forward the body unchanged and return the service result as
 * is.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardExportService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ucard/operate/manager")
public class ManagerUcardOperateController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardOperateController.class);

    @Autowired
    private UcardCardService ucardCardService;

    @Autowired
    private UcardExportService ucardExportService;

    /**
     * get card operate record list
     *
     * @param entity CardOperatePageEntity
     * @return list
     * @throws ServiceException
     */
    @PostMapping("/page")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardOperateDto> queryOperatePageList(@RequestBody CardOperatePageEntity entity) throws ServiceException {
        // Returns one page of operation records wrapped with pager data.
        return ucardCardService.queryOperatePageList(entity);
    }

    /**
     * 导出操作记录
     *
     * @param entity
     * @return
     * @throws ServiceException
     */
    @PostMapping("/record/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CardOperateDto>> cardOperateRecordExport(@RequestBody CardOperatePageEntity entity) throws ServiceException {
        // Returns all matching records as a plain list inside BaseResultDto, with no pager
        // wrapper.
        return ucardExportService.cardOperateRecordExport(entity);
    }
}
