/*
 * Maps rows of custom_file, linking a customId to an Integer status and type; id comes from the
 * database identity column, so it is null until the row is saved.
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
@Table(name = "custom_file")
public class CustomFileTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long customId;
    private Integer status;
    private Integer type;
}
