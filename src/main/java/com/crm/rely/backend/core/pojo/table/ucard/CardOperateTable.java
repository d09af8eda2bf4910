/*
 * Logs one operation on a card per row: an integer operateType, the acting user, order references,
 * a status, and add and modify times.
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
@Table(name = "card_operate")
public class CardOperateTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String merchantOrderNo;
    private Integer operateType;
    private Date addTime;
    private String uniqueId;
    private String status;
    /**
     * operateUser is a numeric id stored by value, not a mapped relation.
     */
    private Long operateUser;
    private String cardNo;
    private Date modifyTime;
    private String orderNo;
}
