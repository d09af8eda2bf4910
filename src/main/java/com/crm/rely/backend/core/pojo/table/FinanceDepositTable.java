/*
 * Maps rows of finance_deposit: a deposit's own serial and the channel's serial, the customId, pay
 * type, time added and callback status as a String; the database identity column assigns id on
 * insert.
 */
package com.crm.rely.backend.core.pojo.table;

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
@Table(name = "finance_deposit")
public class FinanceDepositTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String serial;
    private String channelSerial;
    private Long customId;
    private String payType;
    private Date addTime;
    private String callbackStatus;
}
