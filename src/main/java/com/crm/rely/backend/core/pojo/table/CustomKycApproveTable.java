/*
 * Maps rows of custom_kyc_approve: an approval tied to a customer by customId, cId and
 * externalUserId, with bank id, Integer status and verify type, the submitted id number, number
 * and name, and the time added.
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
@Table(name = "custom_kyc_approve")
public class CustomKycApproveTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bankId;
    private Integer status;
    private Long customId;
    private Long cId;
    private String externalUserId;
    private Integer verifyType;
    private String kycIdNumber;
    private String kycNumber;
    private String kycName;
    private Date addTime;
}
