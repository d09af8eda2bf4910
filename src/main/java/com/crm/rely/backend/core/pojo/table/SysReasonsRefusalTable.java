/*
 * Maps rows of sys_reasons_refusal, each a refusal reason held in two texts, content and
 * enContent.
 */
package com.crm.rely.backend.core.pojo.table;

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
@Table(name = "sys_reasons_refusal")
public class SysReasonsRefusalTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Only content is a text column; enContent uses the default string column, which schema
     * generation limits to 255 characters.
     */
    @Column(columnDefinition = "text")
    private String content;
    private String enContent;
}
