/*
 * A user's saved receiver, keyed by uniqueId, with payout currency, transfer type and method as
 * strings, bank account and add time.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class GlobalReceiverUserDto implements Serializable {

    private Long id;
    private String uniqueId;
    private String payoutCurrency;
    private String transferType;
    private String payoutMethod;
    private String receiverBankAccountNumber;
    private Date addTime;
}
