/*
 * One operation on a card: an integer operateType, the Long operateUser who ran it, its order
 * numbers and a string status, with times as Date.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardOperateDto implements Serializable {

    private Long id;
    private String uniqueId;
    private String cardNo;
    private Integer operateType;
    private Long operateUser;
    private String merchantOrderNo;
    private String orderNo;
    private String status;
    private Date addTime;
    private Date modifyTime;
}
