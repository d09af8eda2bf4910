/*
 * A user view: nested customInfo and ibInfo, isIb and isShop flags, source, this address, IP and
 * time, and a prefix. Its own id, valid, name and lang fields are separate copies, not linked to
 * those in customInfo.
 */
package com.crm.rely.backend.core.entity.custom.info;

import com.crm.rely.backend.core.constant.PrefixEnum;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class InfoEntity implements Serializable {

    private CustomInfoEntity customInfo;
    private IbInfoEntity ibInfo;
    private Boolean isIb;
    private Boolean isShop;
    private String source;
    private Long id;
    private Integer valid;
    private String firstName;
    private String middle;
    private String lastName;
    private String lang;
    private String thisAddress;
    private String thisIp;
    private Date thisTime;
    private PrefixEnum prefix;
}
