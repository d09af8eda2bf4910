/*
 * Top-level user answer: the person's name and language, the thisAddress, thisIp and thisTime
 * fields, and nested customer and IB parts.
 */
package com.crm.rely.backend.core.dto.custom;

import com.crm.rely.backend.core.dto.ib.info.IbInfoDto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user as answered to the client.
 */
@Data
public class InfoDto implements Serializable {

    private Long id;
    private Integer valid;
    private String firstName;
    private String middle;
    private String lastName;
    private String lang;
    /**
     * These are Boolean wrappers, so Lombok generates getIsIb and getIsShop rather than isIb and
     * isShop.
     */
    private Boolean isIb;
    private Boolean isShop;
    private String thisAddress;
    private String thisIp;
    private Date thisTime;
    private CustomInfoDto customInfo;
    private IbInfoDto ibInfo;
}
