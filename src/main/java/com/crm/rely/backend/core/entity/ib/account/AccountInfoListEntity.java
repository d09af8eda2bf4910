/*
 * Serializable Lombok data holder that pairs a customId with a platform name and a login number.
 */
package com.crm.rely.backend.core.entity.ib.account;

import lombok.Data;

import java.io.Serializable;

@Data
public class AccountInfoListEntity implements Serializable {

    private Long customId;
    private String platform;
    private Long login;
}
