package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * Kyc接口查询
 */
@FeignClient(name = "KYC-SERVICE", path = "/kyc")
public interface KycFeignService {

    /**
     * 获取长链 getWebsdkLink
     *
     * @param entity 自定义Kyc表
     * @return BaseResultDto<CustomKycVerifyRecodeEntity>
     */
    @PostMapping("/verify/getWebsdkLink")
    BaseResultDto<CustomKycVerifyRecodeEntity> getWebsdkLink(CustomKycVerifyRecodeEntity entity);

    /**
     * 数据上传接口
     *
     * @param entity 自定义明细表
     * @return BaseResultDto
     */
    @PostMapping("/verify/uploadImage")
    BaseResultDto uploadImage(CustomKycVerifyRecodeEntity entity);

    /**
     * 创建kyc
     *
     * @param entity 自定义kyc验证
     * @return String
     */
    @PostMapping("/verify/createApplicant")
    String createApplicant(CustomKycVerifyRecodeEntity entity);

}
