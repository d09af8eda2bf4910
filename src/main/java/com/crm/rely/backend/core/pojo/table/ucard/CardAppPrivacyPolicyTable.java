/*
 * Holds policy documents as text content selected by a type string, so a whole document fits in
 * one row without the default varchar limit.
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
@Table(name = "card_app_privacy_policy")
public class CardAppPrivacyPolicyTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String type;
    @Column(columnDefinition = "text")
    private String content;
}
