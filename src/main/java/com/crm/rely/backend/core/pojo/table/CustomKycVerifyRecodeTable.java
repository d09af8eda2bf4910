/*
 * Maps rows of custom_kyc_verify_recode to just a generated id and an externalUserId; the database
 * identity column fills id on insert.
 */
package com.crm.rely.backend.core.pojo.table;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_kyc_verify_recode")
public class CustomKycVerifyRecodeTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String externalUserId;
}
