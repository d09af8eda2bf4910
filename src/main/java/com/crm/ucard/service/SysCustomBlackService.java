package com.crm.ucard.service;

import com.crm.rely.backend.exception.ServiceException;

/**
 * 自定义黑名单表
 */
public interface SysCustomBlackService {

    /**
     * 验证邮箱
     *
     * @param email 邮箱
     * @return boolean
     */
    boolean validateEmail(String email) throws ServiceException;

    /**
     * 验证身份证
     *
     * @param identity 身份证
     * @return boolean
     */
    boolean validateIdentity(String identity) throws ServiceException;

    /**
     * 验证邮箱
     *
     * @param email 邮箱
     * @return boolean
     */
    boolean validateEmail(String email, boolean checkin)throws ServiceException;

    /**
     * 验证身份证
     *
     * @param identity 身份证号
     * @return boolean
     */
    boolean validateIdentity(String identity, boolean checkin)throws ServiceException;
}
