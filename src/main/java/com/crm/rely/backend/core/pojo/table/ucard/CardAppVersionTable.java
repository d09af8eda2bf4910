/*
 * Describes one app release per equipmentType: its version string, download link, change notes and
 * whether the update is mandatory.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;

@Data
@Entity
@Table(name = "card_app_version")
public class CardAppVersionTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String equipmentType;
    /**
     * Hibernate fills addTime with the current time when the row is first inserted, replacing any
     * value set beforehand.
     */
    @CreationTimestamp
    private Date addTime;
    private String version;
    private String downloadUrl;
    @Column(columnDefinition = "text")
    private String updateContent;
    /**
     * This is a Boolean, so a row can hold null, and unboxing a null value to boolean throws
     * NullPointerException.
     */
    private Boolean forceUpdate;
}
