/*
 * Defines a rule that matches users by cId, email or phone patterns and by lists of country codes,
 * state names and city names. The patterns and lists are stored as plain strings, so this class
 * neither compiles nor validates them.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_permission")
public class CardPermissionTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /** 1 enabled; a new rule starts disabled */
    private Integer enableStatus = 0;
    private String cIdRegexp;
    private String emailRegexp;
    private String phoneRegexp;
    private String countryCodes;
    private String stateEnNames;
    private String cityEnNames;
}
