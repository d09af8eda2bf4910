package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;

import java.util.List;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * 账号信息 rpc 接口
 */
@FeignClient(name = "IB-SERVICE", path = "/custom/service/account")
public interface AccountInfoFeignService {

    /**
     * 账户下拉框列表(单个账号)
     *
     * @param entity 前端请求实体
     * @return AccountInfoDto
     */
    @PostMapping("/dropdown/single")
    AccountInfoDto accountDropdownSingle(AccountInfoListEntity entity) throws Exception;

    /**
     * 账户下拉框列表(所有账号)
     *
     * @param entity 前端请求实体
     * @return BaseResultDto<List<AccountInfoDto>>
     */
    @PostMapping("/dropdown")
    BaseResultDto<List<AccountInfoDto>> accountDropdown(AccountInfoListEntity entity) throws Exception;
}
