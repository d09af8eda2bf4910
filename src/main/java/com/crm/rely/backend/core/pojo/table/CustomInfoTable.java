/*
 * Maps rows of custom_info, one per customer: email and password, cId, phone and address data,
 * card type, authStatus with endUserId and externalUserId, validity flags, language, balance, and
 * who last changed the row, from where and when.
 */
package com.crm.rely.backend.core.pojo.table;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "custom_info")
public class CustomInfoTable implements Serializable {

    /**
     * Left null on new rows; the database identity column assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String email;
    private String password;
    private Long cId;
    private String phone;
    private String country;
    private String state;
    private String city;
    private String cardType;
    private String authStatus;
    private String endUserId;
    private String externalUserId;
    private Integer cardApplyReduction;
    private String identity;
    private Integer valid;
    private Long modifyUser;
    private String firstName;
    private String middle;
    private String lastName;
    private String excludeShowLoginTypes;
    private String addressLine;
    private Integer ibInvalid;
    private String lang;
    private Long addUser;
    private String modifyIp;
    private Date modifyTime;
    /**
     * BigDecimal keeps exact decimals; compare with compareTo, since equals also compares scale,
     * so 1.0 and 1.00 differ.
     */
    private BigDecimal balance;
    private String lastAddress;
    private String lastIp;
    private Date lastTime;
}
