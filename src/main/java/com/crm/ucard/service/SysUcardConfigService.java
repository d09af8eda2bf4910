package com.crm.ucard.service;

import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;

/**
 * 自定义ucard配置表
 */
public interface SysUcardConfigService {

    /**
     * 根据 code 查询
     *
     * @param code 编码
     * @return SysUcardConfigTable
     */
    SysUcardConfigTable getByCode(String code) throws Exception;
}
