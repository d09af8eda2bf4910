/*
 * Looks up regions under a parent through the country Feign service and defaults a missing pid to
 * 0. For example, an empty body {} queries top-level regions, while a body with pid 5 is passed
 * through unchanged.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.country.SysCountryEntity;
import com.crm.ucard.service.SysCountryFeignService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 国家
 */
@RestController
@RequestMapping("/country")
public class SysCountryController {

    @Autowired
    private SysCountryFeignService sysCountryFeignService;

    /**
     * 获取所有地区
     */
    @PostMapping("/get")
    public BaseResultDto getAllCountry(@RequestBody SysCountryEntity entity) throws Exception {
        // 默认取最上级地区（无上级地区）
        if (entity.getPid() == null) entity.setPid(0L);

        // 执行查询
        BaseResultDto allCountry = sysCountryFeignService.getAllCountry(entity);

        // The service result goes back to the caller unchanged. Errors from the call propagate
        // because the method declares throws Exception.
        return allCountry;
    }

}
