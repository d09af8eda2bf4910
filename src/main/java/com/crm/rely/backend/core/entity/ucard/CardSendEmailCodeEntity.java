/*
 * Holds the ip, time, email and country recorded for an email code send.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardSendEmailCodeEntity implements Serializable {

    private String ip;
    private Date time;
    private String email;
    private String country;
}
