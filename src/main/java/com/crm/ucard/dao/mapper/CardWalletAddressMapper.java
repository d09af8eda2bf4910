/*
 * Pages wallet deposit addresses. countList totals the rows that match the page entity, and
 * pageList returns one page of deposit-address DTOs. Both calls must get the same filter so the
 * total and the page agree.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.vaultody.VaultodyDepositAddressDto;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyDepositAddressPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardWalletAddressMapper
 * @Description ucard_wallet_address
 */
@Repository
public interface CardWalletAddressMapper {

    Integer countList(VaultodyDepositAddressPageEntity vaultodyDepositAddressPageEntity);

    List<VaultodyDepositAddressDto> pageList(VaultodyDepositAddressPageEntity vaultodyDepositAddressPageEntity);

}
