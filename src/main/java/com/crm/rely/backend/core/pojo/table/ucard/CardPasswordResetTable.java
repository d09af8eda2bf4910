/*
 * Tracks a card password reset request by cardNo, uniqueId and merchantOrderNo, with a status, add
 * and modify times, and a password field. status is a free string, so its valid values are set
 * elsewhere.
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
@Table(name = "card_password_reset")
public class CardPasswordResetTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String cardNo;
    private String uniqueId;
    private String merchantOrderNo;
    private Date addTime;
    private String status;
    private Date modifyTime;
    private String password;
}
