package com.crm.rely.backend.core.entity.ucard.vaultody;

import lombok.Data;

import java.io.Serializable;

@Data
public class VaultodyDepositAddressPageEntity implements Serializable {


}
