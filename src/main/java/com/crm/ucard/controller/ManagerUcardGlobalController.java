/*
 * Back-office API under /ucard/global/manager for global orders and the data around them:
 * available currencies and their config, field parameters, exchange rates, bank cities, receivers,
 * and the creation, cancellation, approval, supplementary data and export of orders. Most handlers
 * pass their body straight to GlobalService and return its result. Export goes to
 * UcardExportService instead, and the two exchange-rate routes wrap the service's value in
 * BaseResultDto.success themselves. Several handlers declare throws Exception, so failures other
 * than ServiceException can also leave them.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderSumDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCancelOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCreateOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesConfigEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesPageListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderApproveEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalReceiverUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.service.GlobalService;
import com.crm.ucard.service.UcardExportService;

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
@RequestMapping("/ucard/global/manager")
public class ManagerUcardGlobalController
{

    private static final Logger log = LoggerFactory.getLogger(ManagerUcardGlobalController.class);

    /**
     * Serves every route in this controller except the order export.
     */
    @Autowired
    private GlobalService globalService;

    /**
     * Used only by the export route.
     */
    @Autowired
    private UcardExportService ucardExportService;

    @PostMapping("/order/list/export")
    @FeignClientAnnotation
    public BaseResultDto<List<GlobalOrderDto>> globalOrderListExport(@RequestBody GlobalOrderPageEntity pageEntity) throws ServiceException
    {
        // Takes the same GlobalOrderPageEntity as /order/page/list, so a client can post one
        // filter body to both, but it returns a plain list with no pager or sum data.
        return ucardExportService.globalOrderListExport(pageEntity);
    }



    /**
     * 保存可用货币
     */

    @PostMapping("/currencies/save")
    @FeignClientAnnotation
    public BaseResultDto saveAvailableCurrencies() throws Exception
    {
        // Takes no body; the currencies that are saved are decided entirely inside the service
        // call, and any exception it throws propagates.
        return globalService.saveCurrencies();
    }

    @PostMapping("/currencies/list")
    @FeignClientAnnotation
    ResultWithPagerDto<WasabiAvailableCurrenciesListDto> getCurrenciesPageList(@RequestBody GlobalCurrenciesPageListEntity getPageListEntity) throws ServiceException
    {
        // Returns available currencies page by page, as WasabiAvailableCurrenciesListDto rows.
        return globalService.getCurrenciesPageList(getPageListEntity);
    }

    @PostMapping("/currencies/dropdown")
    @FeignClientAnnotation
    public BaseResultDto getCurrenciesDropdown(@RequestBody GlobalCurrenciesDropdownEntity entity) throws ServiceException
    {
        return globalService.getCurrenciesDropdown(entity);
    }

    @PostMapping("/currencies/field/list")
    @FeignClientAnnotation
    public BaseResultDto getCurrenciesFieldList(@RequestBody @Validated GlobalCurrenciesFieldListEntity entity) throws ServiceException
    {
        // This is the only currency route whose body is validated before the service runs.
        return globalService.getCurrenciesFieldList(entity);
    }

    @PostMapping("/field/params")
    @FeignClientAnnotation
    public BaseResultDto getGlobalFieldParams() throws ServiceException
    {
        return globalService.getGlobalFieldParams();
    }

    @PostMapping("/create/order")
    @FeignClientAnnotation
    public BaseResultDto globalCreateOrder(@RequestBody GlobalCreateOrderEntity entity) throws Exception
    {
        // The order body is not validated at this layer, so all checks on the order entity are
        // left to GlobalService.
        return globalService.globalCreateOrder(entity);
    }

    @PostMapping("/cancel/order")
    @FeignClientAnnotation
    public BaseResultDto globalCancelOrder(@RequestBody GlobalCancelOrderEntity entity) throws Exception
    {
        // Cancellation is forwarded unchanged; any exception, not only ServiceException,
        // propagates to the caller.
        return globalService.globalCancelOrder(entity);
    }

    @PostMapping("/currencies/config")
    @FeignClientAnnotation
    public BaseResultDto globalCurrenciesConfig(@RequestBody GlobalCurrenciesConfigEntity entity) throws ServiceException
    {
        return globalService.globalCurrenciesConfig(entity);
    }

    @PostMapping("/query/exchange/rate")
    @FeignClientAnnotation
    public BaseResultDto queryExchangeRate(@RequestBody GlobalQueryExchangeRateEntity entity) throws Exception
    {
        // The controller wraps the service result in BaseResultDto.success itself, so this handler
        // has no error result path: any failure must arrive as an exception.
        return BaseResultDto.success(globalService.queryExchangeRate(entity));
    }

    @PostMapping("/query/latest/exchange/rate")
    @FeignClientAnnotation
    public BaseResultDto getExchangeRateByCurrency(@RequestBody GlobalQueryExchangeRateEntity entity) throws Exception
    {
        // Shares its request entity with /query/exchange/rate but reads only payoutCurrency,
        // transferTypeId and payoutMethodId, in that argument order, and ignores every other
        // field; a missing field is passed on as null.
        return BaseResultDto.success(globalService.getExchangeRateByCurrency(entity.getPayoutCurrency(),entity.getTransferTypeId(),entity.getPayoutMethodId()));
    }

    @PostMapping("/query/bank/cities")
    @FeignClientAnnotation
    public BaseResultDto queryBankCities(@RequestBody CardBankCitiesEntity entity) throws ServiceException
    {
        return globalService.queryBankCities(entity);
    }

    @PostMapping("/query/currencies/config")
    @FeignClientAnnotation
    public BaseResultDto getCurrenciesGlobalConfig() throws ServiceException
    {
        // Takes no body and returns the global currency config as a whole.
        return globalService.getCurrenciesGlobalConfig();
    }

    @PostMapping("/order/page/list")
    @FeignClientAnnotation
    public BaseReportResultDto<List<GlobalOrderDto>, GlobalOrderSumDto> globalOrderPageList(@RequestBody GlobalOrderPageEntity pageEntity) throws Exception
    {
        // Returns a BaseReportResultDto that combines a page of GlobalOrderDto rows with a
        // GlobalOrderSumDto summary.
        return globalService.globalOrderPageList(pageEntity);
    }

    @PostMapping("/supplementary/data")
    @FeignClientAnnotation
    public BaseResultDto supplementaryData(@RequestBody WasabiTransactionSubmitRfiEntity entity) throws Exception
    {
        // The body is bound as WasabiTransactionSubmitRfiEntity and forwarded unchanged to
        // GlobalService.
        return globalService.supplementaryData(entity);
    }

    @PostMapping("/order/approve")
    @FeignClientAnnotation
    public BaseResultDto globalOrderApprove(@RequestBody GlobalOrderApproveEntity approveEntity) throws Exception
    {
        // Approval is forwarded without validation, so the service alone decides whether the order
        // may be approved.
        return globalService.globalOrderApprove(approveEntity);
    }

    @PostMapping("/order/details")
    @FeignClientAnnotation
    public BaseResultDto queryGlobalOrderDetails(@RequestBody BaseEntity entity) throws ServiceException
    {
        // Order details and receiver deletion both take a plain BaseEntity rather than a dedicated
        // entity type.
        return globalService.queryGlobalOrderDetails(entity);
    }

    @PostMapping("/receiver/user/list")
    @FeignClientAnnotation
    BaseResultDto getGlobalReceiverUserList(@RequestBody GlobalReceiverUserEntity pageEntity) throws ServiceException
    {
        // Returns a BaseResultDto rather than the ResultWithPagerDto used by the currency list
        // route.
        return globalService.getGlobalReceiverUserList(pageEntity);
    }

    @PostMapping("/receiver/user/delete")
    @FeignClientAnnotation
    BaseResultDto deleteGlobalReceiverUser(@RequestBody BaseEntity deleteGlobalReceiverUserEntity) throws ServiceException
    {
        // Deletes a receiver using BaseEntity, not the BaseDeleteEntities body used by the delete
        // routes in the other controllers.
        return globalService.deleteGlobalReceiverUser(deleteGlobalReceiverUserEntity);
    }
}
