/*
 * Tracks a user's verification status per uniqueId, card type and cardCategory as integer codes,
 * along with an external user id, a status description, and add and modify times.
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
@Table(name = "card_kyc_status")
public class CardKycStatusTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String uniqueId;
    private Integer cardTypeId;
    private Integer status;
    private String externalUserId;
    private Date modifyTime;
    private Integer cardCategory;
    private Date addTime;
    private String statusDesc;
}
