/*
 * Serves the customer account endpoints under /custom: login and logout, current-user info,
 * password changes, the forgot-password email request and the balance lookup. Each handler stamps
 * request-derived context onto the incoming entity and then hands it to CustomInfoService. That
 * context includes the client IP, timestamps and MD5-hashed passwords. Token issuing and logout go
 * through the inherited BaseLoginController methods. Handlers that take an InfoEntity without
 * @RequestBody receive it as a plain handler argument rather than from the JSON body, and read the
 * caller's ids from it. The controller keeps no state of its own beyond the injected services.
 */
package com.crm.ucard.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.CustomInfoDto;
import com.crm.rely.backend.core.dto.custom.InfoDto;
import com.crm.rely.backend.core.dto.ib.info.IbInfoDto;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoLoginEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateEmailPasswordEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateLoginPasswordEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdatePasswordSendEmailEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.SysCountryService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetIpAndMac;
import com.crm.rely.backend.util.MD5Util;
import com.crm.ucard.service.CustomInfoService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.support.RequestContextUtils;

@RestController
@RequestMapping("/custom")
public class CustomController extends BaseLoginController {

    private static final Logger log = Logger.getLogger(CustomController.class);

    @Autowired
    private SysCountryService sysCountryService;
    @Autowired
    private CustomInfoService customInfoService;
    @Autowired
    private EmailService emailService;


    /**
     * Overridden only to expose the inherited logout under POST /custom/logout; all work is done
     * by the superclass.
     */
    @Override
    @PostMapping("/logout")
    public BaseResultDto logout(HttpServletRequest httpServletRequest) throws Exception {
        return super.logout(httpServletRequest);
    }

    /**
     * 功能描述: 登录
     *
     * @param entity
     * @param request
     * @param response
     * @param session
     * @return com.crm.rely.backend.core.dto.base.BaseResultDto
     * @throws Exception
     */
    @PostMapping("/login")
    public BaseResultDto login(@RequestBody @Validated CustomInfoLoginEntity entity, HttpServletRequest request, HttpServletResponse response, HttpSession session) throws Exception {
        //登录时不区分大小写
        entity.setLoginName(entity.getLoginName().toLowerCase());
        // The login log line records the user name, both IP forms and the time, but never the
        // password.
        log.info(String.format("login request,username:%s,ip:%s,CLIENT_IP:%s,time:%s", entity.getLoginName(), GetIpAndMac.getIp(request), GetIpAndMac.getClientIp(request), DateUtil.formatTime()));
        // The plain password is replaced by its MD5 hash before the service call, so
        // CustomInfoService.login only ever sees the hash.
        entity.setPassword(MD5Util.getMD5(entity.getPassword()));
        // The IP is stored on the entity first because the address lookup on the next line reads
        // it back from the entity.
        entity.setIp(GetIpAndMac.getIp(request));

        String returnStr = sysCountryService.getAdderByIp(entity.getIp());
        entity.setAddress(returnStr);
        entity.setTime(new Date());
        // If the service rejects the credentials by throwing, the steps below never run and no
        // token is issued.
        InfoEntity infoEntity = customInfoService.login(entity);
        // The customer prefix must be set before super.login, which receives this entity when it
        // creates the access token.
        infoEntity.setPrefix(PrefixEnum.PREFIX_CUSTOM);
        String accessToken = super.login(infoEntity, entity.getSource());
        // The locale comes from the customer's stored language and is applied only after the token
        // exists.
        setLocaleResolver(infoEntity.getCustomInfo().getLang(), request, response);
        // The access token is returned as the response data under the "login_success" message key.
        return BaseResultDto.success("login_success", accessToken);
    }


    @PostMapping("/info")
    public BaseResultDto info(InfoEntity entity) {
        InfoDto infoDto = new InfoDto();
        // The top-level copy runs first; the nested objects are then converted separately and set
        // explicitly, overriding whatever the copy left in those fields.
        BeanUtils.copyProperties(entity, infoDto);
        if (entity.getCustomInfo() != null) {
            CustomInfoDto customInfoDto = new CustomInfoDto();
            BeanUtils.copyProperties(entity.getCustomInfo(), customInfoDto);
            infoDto.setCustomInfo(customInfoDto);
        } else {
            // A missing sub-object stays null in the DTO; for example, a user with custom info but
            // no IB info gets ibInfo null.
            infoDto.setCustomInfo(null);
        }
        if (entity.getIbInfo() != null) {
            IbInfoDto ibInfoDto = new IbInfoDto();
            BeanUtils.copyProperties(entity.getIbInfo(), ibInfoDto);
            infoDto.setIbInfo(ibInfoDto);
        } else {
            infoDto.setIbInfo(null);
        }
        return BaseResultDto.success(infoDto);
    }

    /**
     * 修改登录密码
     *
     * @param entity
     * @param req
     * @return
     * @throws Exception
     */
    @PostMapping("/update/login/password")
    public BaseResultDto updatePassword(@RequestBody @Validated CustomUpdateLoginPasswordEntity entity, HttpServletRequest req, InfoEntity infoEntity) throws Exception {
        // This overwrites any id sent in the body with the caller's own customer id.
        entity.setId(infoEntity.getCustomInfo().getId());
        // The passwords are compared as plain text before hashing. If they are identical, the
        // handler returns an error and the service is never called.
        if (entity.getNewPassword().equals(entity.getOldPassword())) {
            return BaseResultDto.error("password_new_and_old_identical_error");
        }
        entity.setModifyIp(GetIpAndMac.getIp(req));
        entity.setModifyTime(new Date());
        // modifyUser takes the InfoEntity's own id, not the customer id set above.
        entity.setModifyUser(infoEntity.getId());
        // Both passwords are hashed only after the equality check, so the service receives hashes
        // only.
        entity.setNewPassword(MD5Util.getMD5(entity.getNewPassword()));
        entity.setOldPassword(MD5Util.getMD5(entity.getOldPassword()));
        customInfoService.updatePassword(entity);
        return BaseResultDto.success("update_success");
    }

    /**
     * Maps "cn" to zh_CN and every other value, including null, to en_US. Any exception is printed
     * and swallowed, so a locale failure never fails the login.
     */
    private void setLocaleResolver(String lang, HttpServletRequest request, HttpServletResponse response) {
        LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
        try {
            if ("cn".equals(lang)) {
                localeResolver.setLocale(request, response, new Locale("zh", "CN"));
            } else {
                localeResolver.setLocale(request, response, new Locale("en", "US"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 忘记密码，发送邮件，ip限制
     *
     * @param entity
     * @param req
     * @return
     * @throws Exception
     */
    @PostMapping("/update/password/send/email")
    public BaseResultDto updatePasswordSendEmail(@RequestBody @Validated CustomUpdatePasswordSendEmailEntity entity, HttpServletRequest req) throws Exception {
        // The client IP is passed twice to validate, which runs before the IP is stored or the
        // service is called; if validate throws, no email is requested.
        String ip = GetIpAndMac.getIp(req);
        emailService.validate(ip, EmailSendEnum.FORGET_PASSWORD.getCode(), ip);
        entity.setIp(ip);
        entity.setTime(new Date());
        customInfoService.updatePasswordSendEmail(entity);
        return BaseResultDto.success("send_success");
    }

    /**
     * @param entity
     * @param req
     * @return
     * @throws Exception
     */
    @PostMapping("/update/email/password")
    public BaseResultDto updatePassword(@RequestBody @Validated CustomUpdateEmailPasswordEntity entity, HttpServletRequest req) throws Exception {
        // 日志中不输出密码
        SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
        // Only the property named "password" is left out of the JSON log; every other field is
        // logged as received.
        logFilter.getExcludes().add("password");
        log.info(String.format("updatePassword:%s", JSON.toJSONString(entity, logFilter)));
        // The modify fields are stamped after logging, so the log line shows only what the client
        // sent.
        entity.setModifyIp(GetIpAndMac.getIp(req));
        entity.setModifyTime(new Date());
        // The password is hashed last, after the log line, so the service stores only the hash.
        entity.setPassword(MD5Util.getMD5(entity.getPassword()));
        customInfoService.updatePassword(entity);
        return BaseResultDto.success("success");
    }

    @RequestMapping("/get/balance")
    public BaseResultDto balance(InfoEntity infoEntity) throws ServiceException {
        // The balance is looked up by the caller's customer id from customInfo.
        BigDecimal balance = customInfoService.getBalance(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(balance);
    }


}
