package com.crm.rely.backend.core.dto.ucard.vaultody;

import lombok.Data;

import java.io.Serializable;

@Data
public class VaultodyDepositAddressDto implements Serializable {


}
