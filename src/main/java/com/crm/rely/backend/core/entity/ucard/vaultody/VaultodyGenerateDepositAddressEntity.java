/*
 * Names the blockchain and uniqueId for which a deposit address is generated.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody;

import lombok.Data;

import java.io.Serializable;

@Data
public class VaultodyGenerateDepositAddressEntity implements Serializable {

    private String blockchain;
    private String uniqueId;
}
