/*
 * A request to email a password reset: target address, requesting IP and time.
 */
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomUpdatePasswordSendEmailEntity implements Serializable {

    private String email;
    private String ip;
    private Date time;
}
