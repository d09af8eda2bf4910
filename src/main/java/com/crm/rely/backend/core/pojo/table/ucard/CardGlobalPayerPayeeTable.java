/*
 * Holds the payer's identity and the payee's bank details for a transfer order.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_global_payer_payee")
public class CardGlobalPayerPayeeTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * orderNo is a Long here but a String in CardGlobalOrderTable, so matching rows across the two
     * needs a conversion.
     */
    private Long orderNo;
    private String payerName;
    private String payerCountry;
    private String payerIdNumber;
    private String payeeName;
    private String payeeBankCode;
    private String payeeAccountNo;
    private String payeeCurrency;
}
