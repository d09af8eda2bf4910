/*
 * Maps rows of custom_login_history, one per customer login: the customId, login IP, address and
 * time, a name, and addUser, addIp and addTime fields.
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
@Table(name = "custom_login_history")
public class CustomLoginHistoryTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long customId;
    private Long addUser;
    private String address;
    private String loginIp;
    private Date loginTime;
    private String addIp;
    private Date addTime;
    private String name;
}
