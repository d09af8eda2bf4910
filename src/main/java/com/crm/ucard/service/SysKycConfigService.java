package com.crm.ucard.service;

import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * kyc配置表
 */
public interface SysKycConfigService {

    /**
     * 根据 code、country、enable 查询
     *
     * @param code    code
     * @param country country
     * @param enable  enable
     * @return SysKycConfigTable
     */
    SysKycConfigTable getByCodeAndCountryAndEnable(String code, String country, Integer enable) throws ServiceException;

}
