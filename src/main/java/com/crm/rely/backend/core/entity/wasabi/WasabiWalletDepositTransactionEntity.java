/*
 * Pages wallet deposit records; it declares its own pageNum and pageSize besides whatever
 * BasePageEntity holds, and equality compares both levels.
 */
package com.crm.rely.backend.core.entity.wasabi;

import com.crm.rely.backend.core.entity.base.BasePageEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

@Data
@EqualsAndHashCode(callSuper = true)
public class WasabiWalletDepositTransactionEntity extends BasePageEntity implements Serializable {

    private Long pageNum;
    private Long pageSize;
}
