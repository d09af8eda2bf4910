/*
 * Feign client for the remote service registered as IB-SERVICE, so each call here is an HTTP POST
 * to that service and not a local call. The first three methods send their single unannotated
 * argument as the request body and receive a BaseResultDto wrapper. The last one instead sends the
 * invite code as the request parameter linkValue and gets the DTO directly, without the wrapper.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.account.apply.AccountApplyExcludeShowLoginTypesDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.info.CustomRegisterLinkCodeDto;
import com.crm.rely.backend.core.dto.ib.info.IbInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.ib.info.IbLoginEntity;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "IB-SERVICE")
public interface IbInfoFeignService {

    /**
     * Sends the login entity to the remote login path and returns the wrapped IB info, so callers
     * must unwrap the result.
     */
    @PostMapping(value = "/ib/login")
    public BaseResultDto<IbInfoDto> ibLogin(IbLoginEntity ibLoginEntity) throws Exception;

    /**
     * Looks up IB info by passing the customer id inside a SingleLongEntity body.
     */
    @PostMapping(value = "/custom/service/search/single/cid")
    public BaseResultDto<IbInfoDto> getIbInfoByCid(SingleLongEntity entity) throws Exception ;

    /**
     * Fetches, for the id in the body, which login types should be excluded from display.
     */
    @PostMapping(value = "/custom/service/get/exclude/show/login/type")
    public BaseResultDto<AccountApplyExcludeShowLoginTypesDto> getExcludeShowLoginTypeById(SingleLongEntity entity) throws Exception ;

    /**
     * 客户链接邀请码转向
     * @param   customLinkCode  连接邀请码
     * @return  转向信息
     * @throws ServiceException
     */
    @PostMapping("/custom/service/register/link/custom/orient")
    public CustomRegisterLinkCodeDto customLinkOrient(@RequestParam(name = "linkValue") String customLinkCode) throws ServiceException ;
}
