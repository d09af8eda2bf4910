/*
 * A password reset by emailed token: the token, the new password, and the IP and time of the
 * change.
 */
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomUpdateEmailPasswordEntity implements Serializable {

    private String token;
    private String password;
    private String modifyIp;
    private Date modifyTime;
}
