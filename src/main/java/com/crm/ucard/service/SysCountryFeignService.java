package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.country.SysCountryEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * 国家查询接口
 */
@FeignClient(name = "CUSTOM-SERVICE", path = "/country/ucard")
public interface SysCountryFeignService {

    /**
     * 查询所有国家
     *
     * @param entity SysCountryEntity
     * @return BaseResultDto
     */
    @PostMapping("/get")
    BaseResultDto getAllCountry(SysCountryEntity entity) throws Exception;
}
