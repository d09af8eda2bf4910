/*
 * A user's deposit address on one blockchain, with email and ids; isReset is a Boolean wrapper
 * that Lombok exposes as getIsReset.
 */
package com.crm.rely.backend.core.dto.ucard.vaultody;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class VaultodyDepositAddressDto implements Serializable {

    private Long id;
    private String uniqueId;
    private Long cId;
    private String email;
    private String blockchain;
    private String address;
    private Boolean isReset;
    private Date addTime;
}
