/*
 * Exposes the global transfer endpoints under /ucard/global/custom. These cover bank cities and
 * exchange rates, orders (create, page, cancel, details), supplementary data, currency dropdowns
 * and field lists, user details, receivers and field parameters. Every handler passes straight
 * through to GlobalService with no checks or state of its own. Validation beyond annotations,
 * ownership and error handling therefore sit in the service. Most handlers return the service's
 * BaseResultDto unchanged; only the exchange-rate query wraps a raw result in a success response.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderSumDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCancelOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCreateOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalReceiverUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.GlobalService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ucard/global/custom")
public class CustomUcardGlobalController {

    private static final Logger log = LoggerFactory.getLogger(CustomUcardGlobalController.class);

    @Autowired
    private GlobalService globalService;


    @PostMapping("/query/bank/cities")
    @FeignClientAnnotation
    public BaseResultDto queryBankCities(@RequestBody CardBankCitiesEntity entity) throws ServiceException {
        // The request body goes to the service unchanged and its result is returned as is.
        return globalService.queryBankCities(entity);
    }

    /***
     * 查询汇率
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping("/query/exchange/rate")
    @FeignClientAnnotation
    public BaseResultDto queryExchangeRate(@RequestBody GlobalQueryExchangeRateEntity entity) throws Exception {
        // This is the only handler here that wraps the service value itself, so a failed query
        // must surface as an exception rather than an error DTO.
        return BaseResultDto.success(globalService.queryExchangeRate(entity));
    }


    @PostMapping("/create/order")
    @FeignClientAnnotation
    public BaseResultDto globalCreateOrder(@RequestBody GlobalCreateOrderEntity entity) throws Exception {
        // The service's result is returned directly, including any error state it sets.
        return globalService.globalCreateOrder(entity);
    }

    @PostMapping("/order/page/list")
    @FeignClientAnnotation
    public BaseReportResultDto<List<GlobalOrderDto>, GlobalOrderSumDto> globalOrderPageList(@RequestBody GlobalOrderPageEntity entity) throws Exception {
        // A single BaseReportResultDto returns both the page of orders and a GlobalOrderSumDto
        // summary.
        return globalService.globalOrderPageList(entity);
    }

    @PostMapping("/cancel/order")
    @FeignClientAnnotation
    public BaseResultDto globalCancelOrder(@RequestBody GlobalCancelOrderEntity entity) throws Exception {
        // The cancel request is forwarded unchanged; which orders may be cancelled is decided by
        // the service.
        return globalService.globalCancelOrder(entity);
    }


    @PostMapping("/supplementary/data")//补全资料使用
    @FeignClientAnnotation
    public BaseResultDto supplementaryData(@RequestBody WasabiTransactionSubmitRfiEntity entity) throws Exception {
        // The body is typed as a WasabiTransactionSubmitRfiEntity, unlike the ucard entities used
        // by the other handlers.
        return globalService.supplementaryData(entity);
    }



    /**
     * 功能描述: 国家币种对应下拉框
     *
     * @param entity
     * @return com.crm.rely.backend.core.dto.base.BaseResultDto
     * @throws ServiceException
     */
    @PostMapping("/currencies/dropdown")
    @FeignClientAnnotation
    public BaseResultDto getCurrenciesDropdown(@RequestBody GlobalCurrenciesDropdownEntity entity) throws ServiceException {
        // The dropdown request is forwarded without validation, unlike the field-list handler
        // below.
        return globalService.getCurrenciesDropdown(entity);
    }



    /**
     * 功能描述: 国家币种对应字段列表
     *
     * @param entity
     * @return com.crm.rely.backend.core.dto.base.BaseResultDto
     * @throws ServiceException
     */
    @PostMapping("/currencies/field/list")
    @FeignClientAnnotation
    public BaseResultDto getCurrenciesFieldList(@RequestBody @Validated GlobalCurrenciesFieldListEntity entity) throws ServiceException {
        // This is the only handler in this controller marked @Validated, so constraint violations
        // are rejected before the service is reached.
        return globalService.getCurrenciesFieldList(entity);
    }



    /**
     * 功能描述: 根据订单id查询订单详情
     */
    @PostMapping("/order/details")
    @FeignClientAnnotation
    public BaseResultDto queryGlobalOrderDetails(@RequestBody BaseEntity entity) throws ServiceException {
        // The order to look up is carried by the plain BaseEntity body.
        return globalService.queryGlobalOrderDetails(entity);
    }



    /**
     * 功能描述: 查询用户详情
     *
     * @param entity
     * @return com.crm.rely.backend.core.dto.base.BaseResultDto
     * @throws ServiceException
     */
    @PostMapping("/user/details")
    @FeignClientAnnotation
    public BaseResultDto findGlobalUserDetails(InfoEntity entity) throws ServiceException {
        // The InfoEntity is not read from the request body; it arrives as a handler argument and
        // is passed to the service unchanged.
        return globalService.findGlobalUserDetails(entity);
    }


    //收款人
    @PostMapping("/receiver/user/list")
    @FeignClientAnnotation
    BaseResultDto getGlobalReceiverUserList(@RequestBody GlobalReceiverUserEntity entity) throws ServiceException {
        // Declared package-private, like the delete handler below; the body goes to the service
        // unchanged.
        return globalService.getGlobalReceiverUserList(entity);
    }

    //删除收款人
    @PostMapping("/receiver/user/delete")
    @FeignClientAnnotation
    BaseResultDto deleteGlobalReceiverUser(@RequestBody BaseEntity entity) throws ServiceException {
        // The receiver to delete is identified only through the BaseEntity body; no ownership
        // check is made at this layer.
        return globalService.deleteGlobalReceiverUser(entity);
    }


    /**
     * 功能描述: 获取字段参数
     *
     * @return com.crm.rely.backend.core.dto.base.BaseResultDto
     * @throws ServiceException
     */
    @PostMapping("/field/params")
    @FeignClientAnnotation
    public BaseResultDto getGlobalFieldParams() throws ServiceException {
        // Takes no input, so at this layer every caller gets the same call to the service.
        return globalService.getGlobalFieldParams();
    }



}
