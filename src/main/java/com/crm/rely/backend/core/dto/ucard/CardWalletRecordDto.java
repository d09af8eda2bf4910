/*
 * One wallet movement by walletId, cId and uniqueId: serial and order numbers, an integer type and
 * status, and amount and fee as BigDecimal.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class CardWalletRecordDto implements Serializable {

    private Long id;
    private Long walletId;
    private Long cId;
    private String uniqueId;
    private String serial;
    private String orderNo;
    private Integer type;
    private BigDecimal amount;
    private BigDecimal fee;
    private Integer status;
    private Date addTime;
    private Date modifyTime;
}
