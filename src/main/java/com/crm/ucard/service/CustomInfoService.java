package com.crm.ucard.service;

import com.crm.rely.backend.core.entity.custom.info.CustomInfoLoginEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateEmailPasswordEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateLoginPasswordEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdatePasswordSendEmailEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;

/**
 * updatePassword is overloaded. The email-code version and the logged-in version are told apart
 * only by the static type of the entity passed in, so pass the exact entity type.
 */
public interface CustomInfoService {

    /**
     * 客户登陆
     *
     * @param entity 基本请求实体
     * @return InfoEntity
     */
    InfoEntity login(CustomInfoLoginEntity entity) throws ServiceException;

    /**
     * 邮箱修改密码发送邮件
     *
     * @param entity 基本请求实体
     */
    void updatePasswordSendEmail(CustomUpdatePasswordSendEmailEntity entity) throws ServiceException;

    /**
     * 邮箱修改密码-使用邮箱code修改密码
     *
     * @param entity 基本请求实体
     */
    void updatePassword(CustomUpdateEmailPasswordEntity entity) throws ServiceException;

    /**
     * 获取客户余额
     *
     * @param cId 客户id
     * @return BigDecimal
     */
    BigDecimal getBalance(Long cId) throws ServiceException;

    /**
     * 登录状态下修改密码
     *
     * @param entity 基本请求实体
     */
    void updatePassword(CustomUpdateLoginPasswordEntity entity) throws ServiceException;

    /**
     * 获取申请调额的次数
     * @param cId 客户id
     */
    int getApplyReductionNum(Long cId) throws ServiceException;
}
