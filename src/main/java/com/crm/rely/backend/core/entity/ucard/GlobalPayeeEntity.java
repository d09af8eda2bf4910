/*
 * Holds the receiving side of a payment: payee name, bank code, account number and currency, all
 * Strings.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalPayeeEntity implements Serializable {

    private String payeeName;
    private String payeeBankCode;
    private String payeeAccountNo;
    private String payeeCurrency;
}
