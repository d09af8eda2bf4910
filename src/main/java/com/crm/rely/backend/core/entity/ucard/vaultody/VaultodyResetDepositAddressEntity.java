/*
 * Identifies by its Long id the deposit address record to reset.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody;

import lombok.Data;

import java.io.Serializable;

@Data
public class VaultodyResetDepositAddressEntity implements Serializable {

    private Long id;
}
