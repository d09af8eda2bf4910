/*
 * A password change for a known user: user id, old and new password, and who changed it, from
 * which IP and when.
 */
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomUpdateLoginPasswordEntity implements Serializable {

    private Long id;
    private String oldPassword;
    private String newPassword;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
