/*
 * Saves a user's receiving bank account for a payout route, identified by uniqueId together with
 * payoutCurrency, transferType and payoutMethod, and stamped with add and modify times. Nothing in
 * this mapping makes that combination unique.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_global_receiver_info")
public class CardGlobalReceiverInfoTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uniqueId;
    private String payoutCurrency;
    private String transferType;
    private String payoutMethod;
    private String receiverBankAccountNumber;
    private Date addTime;
    private Date modifyTime;
}
