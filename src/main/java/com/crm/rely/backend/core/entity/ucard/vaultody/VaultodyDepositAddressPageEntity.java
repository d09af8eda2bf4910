/*
 * Filters a paged deposit-address query by uniqueId and blockchain; with callSuper, two filters
 * are equal only if their inherited BasePageEntity fields match too.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody;

import com.crm.rely.backend.core.entity.base.BasePageEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

@Data
@EqualsAndHashCode(callSuper = true)
public class VaultodyDepositAddressPageEntity extends BasePageEntity implements Serializable {

    private String uniqueId;
    private String blockchain;
}
