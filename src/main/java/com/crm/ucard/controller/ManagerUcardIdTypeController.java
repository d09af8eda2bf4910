package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.UcardTypeConfigService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * xxx Type Config management
 *
 */

@RestController
@RequestMapping("/ucard/id/type/config/manager")
public class ManagerUcardIdTypeController {

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardIdTypeController.class);

    /**
     * All four routes pass their body to this service unchanged. Checks and storage are decided
     * there; this class only maps the paths under /ucard/id/type/config/manager.
     */
    @Autowired
    private UcardTypeConfigService ucardTypeConfigService;

    /**
     * query xxx ID type config list
     *
     * @param entity filter condition
     * @return CardIdTypeConfig list
     * @throws ServiceException
     */
    @PostMapping("/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(@RequestBody CardIdTypeConfigPageEntity entity) throws ServiceException {
        // The page entity is passed on as sent. Paging and filtering come from its fields, and the
        // result carries the pager along with the rows.
        return ucardTypeConfigService.getCardIdTypeConfigList(entity);
    }

    /**
     * batch add xxx ID Type Config
     *
     * @param entitys add parameter info
     * @return success or failure
     * @throws ServiceException
     */
    @PostMapping("/add")
    @FeignClientAnnotation
    public BaseResultDto batchAddCardIdTypeConfig(@RequestBody List<CardIdTypeConfigAddEntity> entitys) throws ServiceException {
        // The whole list goes to the service in one call. What an empty list or a failing item
        // does is decided there, not here.
        return ucardTypeConfigService.batchAddCardIdTypeConfig(entitys);
    }

    /**
     * update xxx ID Type Config
     *
     * @param entity update parameter entity
     * @return update result
     * @throws ServiceException
     */
    @PostMapping("/update")
    @FeignClientAnnotation
    public BaseResultDto updateCardIdTypeConfig(@RequestBody CardIdTypeConfigUpdateEntity entity) throws ServiceException {
        return ucardTypeConfigService.updateCardIdTypeConfig(entity);
    }

    /**
     * delete xxx ID Type Config
     *
     * @param entity id list to delete
     * @return delete result
     * @throws ServiceException
     */
    @PostMapping("/delete")
    @FeignClientAnnotation
    public BaseResultDto deleteCardIdTypeConfig(@RequestBody BaseDeleteEntities entity) throws ServiceException {
        // Delete is a POST like the others. The ids to remove travel inside BaseDeleteEntities in
        // the body, not in the path.
        return ucardTypeConfigService.deleteCardIdTypeConfig(entity);
    }

}
