/*
 * Holds an email with the ip, time and country recorded alongside it.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardQueryCvvSendEmailCodeEntity implements Serializable {

    private String email;
    private String ip;
    /**
     * A mutable Date; the getter hands back this same object rather than a copy.
     */
    private Date time;
    private String country;
}
