/*
 * Maps user_info rows to a mutable JPA entity, with Lombok @Data generating getters, setters,
 * equals, hashCode and toString over all six fields.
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
@Table(name = "user_info")
public class UserInfoTable implements Serializable {

    /**
     * The database assigns id on insert, so a new instance has a null id until it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String username;
    private String password;
    private String email;
    private Long cId;
    private Long pid;
}
