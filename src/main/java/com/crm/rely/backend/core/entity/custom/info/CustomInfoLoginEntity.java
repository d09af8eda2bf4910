/*
 * A login attempt: login name and password, with the client's address, IP, time and source.
 */
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomInfoLoginEntity implements Serializable {

    private String loginName;
    private String password;
    private String address;
    private String ip;
    private Date time;
    private String source;
}
