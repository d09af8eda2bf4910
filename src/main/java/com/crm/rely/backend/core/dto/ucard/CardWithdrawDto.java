/*
 * One withdrawal with three order numbers (merchant, deposit and internal), the card number and
 * type, BigDecimal amount and fee, a string status and Date times.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class CardWithdrawDto implements Serializable {

    private Long id;
    private String merchantOrderNo;
    private String depositOrderNo;
    private String internalOrderNo;
    private String uniqueId;
    private String cardNumber;
    private String type;
    private BigDecimal amount;
    private BigDecimal fee;
    private String status;
    private Date addTime;
    private Date modifyTime;
}
