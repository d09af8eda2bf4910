/*
 * Carries one email send: a template name with a String-to-String map of values, a subject, the
 * recipients as a single users string, the adding IP, time and user, and an EmailSendEnum.
 */
package com.crm.rely.backend.core.entity.system.email;

import com.crm.rely.backend.core.constant.EmailSendEnum;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

@Data
public class SysEmailSendEntity implements Serializable {

    private String templateName;
    /**
     * Lombok equality compares this map by content, so two sends with equal key-value pairs match.
     */
    private Map<String,String> map;
    private String subject;
    private String users;
    private String addIp;
    private Date addTime;
    private EmailSendEnum emailSendEnum;
    private Long addUser;
}
