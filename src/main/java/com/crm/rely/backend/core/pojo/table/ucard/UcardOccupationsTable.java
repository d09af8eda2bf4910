/*
 * JPA entity for ucard_occupations, a lookup list in which each row pairs an occupationCode with
 * its description and the time it was added.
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
@Table(name = "ucard_occupations")
public class UcardOccupationsTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String occupationCode;
    private String description;
    private Date addTime;
}
