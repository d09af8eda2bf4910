/*
 * JPA entity for sys_ucard_config, a key-value store of settings where code names the entry and
 * value holds its content.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "sys_ucard_config")
public class SysUcardConfigTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String code;
    /**
     * A text column so a long value, such as a JSON document, is not cut to a default string
     * length.
     */
    @Column(columnDefinition = "text")
    private String value;
}
