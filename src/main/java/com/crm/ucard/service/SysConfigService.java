package com.crm.ucard.service;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 系统Config表
 */
public interface SysConfigService {
    /**
     * 更新
     *
     * @param code  编码
     * @param value 值
     */
    void update(String code, String value) throws ServiceException;

    /**
     * 根据 code 查询
     *
     * @param codes codes
     * @return List<SysConfigTable>
     */
    List<SysConfigTable> getByCodes(List<String> codes) throws ServiceException;

    /**
     * 根据 code 查询
     *
     * @param code 编码
     * @return SysConfigTable
     */
    SysConfigTable getByCode(String code) throws ServiceException;
}
