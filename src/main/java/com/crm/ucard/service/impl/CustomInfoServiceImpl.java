/*
 * Handles customer sign-in, password reset through an emailed token, password change while signed
 * in, and simple reads of balance and reduction count from the customer table. Login finds the
 * customer, marks blacklisted accounts invalid, builds the returned InfoEntity through transform,
 * then saves last-login fields and a history row. Reset takes two calls in order:
 * updatePasswordSendEmail stores a token in Redis that maps to the customer id, and
 * updatePassword(CustomUpdateEmailPasswordEntity) must later present that token. Both password
 * updates end by sending a completion email.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoLoginEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateEmailPasswordEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateLoginPasswordEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdatePasswordSendEmailEntity;
import com.crm.rely.backend.core.entity.custom.info.IbInfoEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginHistoryTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.AESUtil;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.UUIDUtil;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.CustomLoginHistoryRepository;
import com.crm.ucard.service.CustomInfoService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.SysCustomBlackService;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomInfoServiceImpl implements CustomInfoService {
    Logger logger= LoggerFactory.getLogger(CustomInfoServiceImpl.class);
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CustomLoginHistoryRepository customLoginHistoryRepository;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private SysCustomBlackService sysCustomBlackService;
    @Autowired
    private RedisService redisService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private EmailService emailService;
    /**
     * Used only by transform, to attach the merchant unique id that matches the customer's CId.
     */
    @Autowired
    private CardMerchantUserRepository merchantUsereRepository;
    /**
     * Both the customer update and the login history row are written in this one transaction, so
     * an exception at any step rolls back both.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public InfoEntity login(CustomInfoLoginEntity entity) throws ServiceException {
        // 1、先按照邮箱和密码查询
        CustomInfoTable customInfoTable = customInfoRepository.findFirstByEmailAndPassword(entity.getLoginName(),
                                                                                          entity.getPassword());
        if (customInfoTable == null) {
            // 2、查询不到则可能是ID和密码
            Long id = null;
            try {
                id = Long.parseLong(entity.getLoginName());
                customInfoTable = customInfoRepository.findFirstByIdAndPassword(id, entity.getPassword());
            } catch (Throwable e) {
                // A parse failure leaves id null and a lookup failure leaves the table null, so
                // either one ends here as login_fail.
                if (customInfoTable != null && id != null){
                    throw e;
                }
                // 3、账号密码错误
                throw new ServiceException("login_fail");
            }
            // A numeric id with the wrong password also leaves the table null and gives the same
            // login_fail, so the caller cannot tell which credential was wrong.
            if (customInfoTable == null || id == null) {
                throw new ServiceException("login_fail");
            }
        }
        logger.error("customInfoTable:"+customInfoTable.getId());
        // The blacklist check runs only for customers that have an email. A match on identity or
        // email sets valid to 0, which transform copies into the result and the save below
        // persists.
        if (!Strings.isNullOrEmpty(customInfoTable.getEmail())) {
            if (sysCustomBlackService.validateIdentity(customInfoTable.getIdentity()) || sysCustomBlackService.validateEmail(customInfoTable.getEmail())) {
                customInfoTable.setValid(0);
            }
        }
        // Stays null on this path, so transform always reports isIb false for logins.
        IbInfoEntity ibInfoEntity = null;
        // The SHOP_SHOW value is parsed as an int. Any value of 1 or more, such as "2", turns shop
        // display on, and a missing row leaves it off. A non-numeric value throws
        // NumberFormatException and rolls the login back.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("SHOP_SHOW");
        boolean isShop = false;
        if (sysConfigTable != null) {
            int shopShow = Integer.parseInt(sysConfigTable.getValue());
            if (shopShow >= 1) {
                isShop = true;
            }
        }
        // Called before the last-login setters below. The copied customInfo therefore keeps the
        // previous last address, ip and time, while the this-fields carry the current request.
        InfoEntity transform = transform(customInfoTable, ibInfoEntity, entity, isShop);
        customInfoTable.setLastAddress(entity.getAddress());
        customInfoTable.setLastIp(entity.getIp());
        customInfoTable.setLastTime(entity.getTime());
        // The customer's own id is recorded as the modifying user, since the customer is the one
        // acting.
        customInfoTable.setModifyUser(customInfoTable.getId());
        customInfoTable.setModifyIp(entity.getIp());
        customInfoTable.setModifyTime(entity.getTime());
        customInfoRepository.save(customInfoTable);
        //保存登录历史
        CustomLoginHistoryTable customLoginHistoryTable = new CustomLoginHistoryTable();
        customLoginHistoryTable.setAddress(entity.getAddress());
        customLoginHistoryTable.setLoginIp(entity.getIp());
        customLoginHistoryTable.setLoginTime(entity.getTime());
        customLoginHistoryTable.setCustomId(customInfoTable.getId());
        // The parts are joined with no separator, so "Ann", "B" and "Lee" are stored as "AnnBLee".
        customLoginHistoryTable.setName(customInfoTable.getFirstName() + customInfoTable.getMiddle() +
                                        customInfoTable.getLastName());
        customLoginHistoryTable.setAddUser(customInfoTable.getId());
        customLoginHistoryTable.setAddIp(entity.getIp());
        customLoginHistoryTable.setAddTime(entity.getTime());
        customLoginHistoryRepository.save(customLoginHistoryTable);
        return transform;
    }

    /**
     * 组装用户信息
     //第三参数用--接受ip啥的
     */
    private InfoEntity transform(CustomInfoTable customInfoTable, IbInfoEntity ibInfoEntity, CustomInfoLoginEntity entity, boolean isShop) throws ServiceException {
        // 组装信息
        InfoEntity infoEntity = new InfoEntity();

        // Copies matching bean properties from the table into the entity. Then, if a merchant user
        // row exists for the CId, its unique id overrides the copied value.
        CustomInfoEntity customInfoEntity = new CustomInfoEntity();
        BeanUtils.copyProperties(customInfoTable, customInfoEntity);
        CardMerchantUserTable table =merchantUsereRepository.findByCId(customInfoEntity.getCId());
        if(table!=null){
            customInfoEntity.setUniqueId(table.getUniqueId());
        }
        // Stored as one comma-separated string, so "A,B" becomes the list [A, B]. A null or empty
        // value leaves the field as the copy left it.
        if (!Strings.isNullOrEmpty(customInfoTable.getExcludeShowLoginTypes())) {
            customInfoEntity.setExcludeShowLoginTypes(Arrays.asList(customInfoTable.getExcludeShowLoginTypes().split(",")));
        }
        // Address lines are stored joined by "@#", so "Main St@#Apt 4" splits into two lines.
        if (!Strings.isNullOrEmpty(customInfoTable.getAddressLine())) {
            customInfoEntity.setAddressLines(Arrays.asList(customInfoTable.getAddressLine().split("@#")));
        }
        // A null ibInvalid is returned as 0, so callers always receive a number for it.
        if (customInfoTable.getIbInvalid() == null) {
            customInfoEntity.setIbInvalid(0);
        }
        infoEntity.setCustomInfo(customInfoEntity);
        infoEntity.setIbInfo(ibInfoEntity);
        // These top-level fields repeat values from the nested customInfo so callers can read them
        // directly.
        infoEntity.setId(customInfoEntity.getId());
        infoEntity.setValid(customInfoEntity.getValid());
        infoEntity.setFirstName(customInfoEntity.getFirstName());
        infoEntity.setMiddle(customInfoEntity.getMiddle());
        infoEntity.setLastName(customInfoEntity.getLastName());
        infoEntity.setLang(customInfoTable.getLang());
        // The this-fields come from the login request, not from the stored customer row.
        infoEntity.setThisAddress(entity.getAddress());
        infoEntity.setThisIp(entity.getIp());
        infoEntity.setThisTime(entity.getTime());
        // isIb is true only when a non-null IB entity is passed in.
        if (ibInfoEntity == null) {
            infoEntity.setIsIb(false);
        } else {
            infoEntity.setIsIb(true);
        }
        infoEntity.setIsShop(isShop);
        return infoEntity;
    }

    /**
     * 忘记密码发送密码找回邮件
     *
     * @param entity 更新密码发送邮件邮件实体
     */
    @Override
    public void updatePasswordSendEmail(CustomUpdatePasswordSendEmailEntity entity) throws ServiceException {
        // An unknown email returns quietly with no error, so the caller sees the same outcome
        // whether or not the address is registered.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstByEmailNotNullAndEmail(entity.getEmail());
        if (customInfoTable == null) {
            return;
        }
        // The V_TOKEN_V value from the built map becomes a Redis key that points to the customer
        // id. Its lifetime is 30 * 60 * 1000 = 1,800,000 ms, which matches the 30-minute expiry
        // shown in the email.
        SysEmailSendEntity sysEmailSendEntity = createUpdatePasswordSendEmailSysEmailEntity(entity,
                                                                                            customInfoTable);
        // 保存邮件验证码，用于链接合法性验证
        //忘记密码 邮件 修改密码 用到
        redisService.save(sysEmailSendEntity.getMap().get("V_TOKEN_V"), customInfoTable.getId(), 30 * 60 *
                                                                                                           1000L);
        // The reset email goes through the EMAIL.NEW queue rather than being sent directly. A web
        // notice record for the customer's CId is then queued separately.
        mqSendService.send("EMAIL.NEW", sysEmailSendEntity);

        WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(
                sysEmailSendEntity, customInfoTable.getCId());
        mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
    }

    /**
     * 创建更新密码发送邮件SysEmailEntity实体
     *
     * @param entity          更新密码发送邮件实体
     * @param customInfoTable 用户信息
     * @return 更新密码发送邮件SysEmailEntity实体
     */
    private SysEmailSendEntity createUpdatePasswordSendEmailSysEmailEntity(CustomUpdatePasswordSendEmailEntity entity,
                                                                           CustomInfoTable customInfoTable) {
        //组装邮件的发送实体
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        // Token
        String token = AESUtil.encrypt(entity.getEmail() + "!@#" + UUIDUtil.getUUID() + "!@#" +
                                       customInfoTable.getId());
        // 过期时间
        Date time = DateUtil.operationMinute(new Date(), 30);
        // 邮件内容定义
        Map<String, String> map = new HashMap<>(4);
        // 姓名
        String name = CustomInfoUtil.getName(customInfoTable);
        // The token is the AES-encrypted email, a fresh UUID and the customer id, joined by "!@#".
        // Because of the UUID, each request stores a separate key, and earlier links stay usable
        // until their own entries expire.
        map.put("V_TOKEN_V", token);
        // The displayed expiry is 30 minutes from now, computed separately from the Redis lifetime
        // the caller sets.
        map.put("V_EXPIRE_TIME_V", DateUtil.formatTime(time));
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        map.put("V_NAME_V", name);
        sysEmailSendEntity.setAddIp(entity.getIp());
        sysEmailSendEntity.setAddTime(entity.getTime());
        // The add user is taken from the customer row's addUser, not from the request.
        sysEmailSendEntity.setAddUser(customInfoTable.getAddUser());
        sysEmailSendEntity.setUsers(entity.getEmail());

        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FORGET_PASSWORD);
        // 邮件模板区分中英文
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            // The Chinese template is used when CountryUtil.isCN accepts the customer's country,
            // and the English one otherwise.
            sysEmailSendEntity.setTemplateName("CUSTOM_UPDATE_PASSWORD_SEND_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_UPDATE_PASSWORD_SEND_EN");
        }
        sysEmailSendEntity.setMap(map);
        return sysEmailSendEntity;
    }

    /**
     * 修改密码
     *
     * @param entity 更新邮件密码实体
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePassword(CustomUpdateEmailPasswordEntity entity) throws ServiceException {
        // The token from the link is the Redis key. If it was never stored or its 30 minutes have
        // passed, the lookup gives null and the expired-link error.
        Long id = redisService.getEntity(entity.getToken(), Long.class);
        if (id == null) {
            throw new ServiceException("password_reset_link_has_expired");
        }
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(id);
        if (customInfoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }
        //设置新密码
        customInfoTable.setPassword(entity.getPassword());
        customInfoTable.setModifyIp(entity.getModifyIp());
        customInfoTable.setModifyTime(entity.getModifyTime());
        customInfoTable.setModifyUser(customInfoTable.getModifyUser());
        // The new password is saved before the token is removed, so the link can be used again
        // only if this save throws.
        customInfoRepository.save(customInfoTable);
        // 删除redis中的token,使该链接不能再次使用
        redisService.remove(entity.getToken());
        // The completion email is sent last. If sending throws, the transaction rolls back the
        // password save.
        sendUpdatePasswordCompleteSendEmailSysEmailEntity(customInfoTable);
    }

    /**
     * 发送更新密码完成邮件
     *
     * @param customInfoTable 用户信息
     */
    private void sendUpdatePasswordCompleteSendEmailSysEmailEntity(CustomInfoTable customInfoTable) throws ServiceException {
        // Sends straight through EmailService rather than the queue. It reuses the modify ip and
        // time as its add ip and time, so callers must set those fields before calling.
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        // 邮件内容定义
        Map<String, String> map = new HashMap<>(2);
        // 姓名
        String name = CustomInfoUtil.getName(customInfoTable);
        map.put("V_NAME_V", name);
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        sysEmailSendEntity.setAddIp(customInfoTable.getModifyIp());
        sysEmailSendEntity.setAddTime(customInfoTable.getModifyTime());
        sysEmailSendEntity.setAddUser(customInfoTable.getAddUser());
        // 收件人
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());

        // Uses the same FORGET_PASSWORD send type as the reset email; only the template name makes
        // this a completion notice.
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.FORGET_PASSWORD);
        // 邮件模板区分中英文
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            // Chooses Chinese or English by country, as in the reset email.
            sysEmailSendEntity.setTemplateName("CUSTOM_UPDATE_PASSWORD_COMPLETE_SEND_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_UPDATE_PASSWORD_COMPLETE_SEND_EN");
        }
        sysEmailSendEntity.setMap(map);
        emailService.sendEmail(sysEmailSendEntity);
    }

    /**
     * 获取用户余额
     *
     * @param id 用户ID
     * @return 用户余额
     */
    @Override
    public BigDecimal getBalance(Long id) throws ServiceException {
        // Returns the stored balance unchanged, with no rounding or defaulting.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(id);
        return customInfoTable.getBalance();
    }

    /**
     * 更新登录密码
     *
     * @param entity 更新密码实体
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePassword(CustomUpdateLoginPasswordEntity entity) throws ServiceException {
        // A missing customer becomes user_not_exist_error in the helper before any password
        // comparison happens.
        CustomInfoTable customInfoTable = findFirstById(entity.getId());
        // The old password must equal the stored value exactly. On a mismatch it throws
        // password_error and nothing is saved.
        if (!entity.getOldPassword().equals(customInfoTable.getPassword())) {
            throw new ServiceException("password_error");
        }
        customInfoTable.setPassword(entity.getNewPassword());
        customInfoTable.setModifyIp(entity.getModifyIp());
        customInfoTable.setModifyTime(entity.getModifyTime());
        // Unlike the token flow, the modifying user comes from the request entity.
        customInfoTable.setModifyUser(entity.getModifyUser());
        customInfoRepository.save(customInfoTable);
        sendUpdatePasswordCompleteSendEmailSysEmailEntity(customInfoTable);
    }

    /**
     * 获取用户申请减免机会
     *
     * @param customId 用户ID
     * @return 申请减免机会
     */
    @Override
    public int getApplyReductionNum(Long customId) throws ServiceException {
        // A null reduction count is reported as 0, so a customer who has never had the field set
        // gets zero chances.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customId);
        return customInfoTable.getCardApplyReduction() == null ? 0 : customInfoTable.getCardApplyReduction();
    }

    /**
     * Shared lookup that turns a missing row into a ServiceException, so callers can use the
     * result without a null check.
     */
    private CustomInfoTable findFirstById(Long id) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(id);
        if (customInfoTable == null) {
            throw new ServiceException("user_not_exist_error");
        }
        return customInfoTable;
    }

}
