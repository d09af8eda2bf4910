/*
 * JPA entity for ucard_vaultody_callback_record: each row logs one callback by transactionId and
 * event, with the full received content and the time it was stored.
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

@Data
@Entity
@Table(name = "ucard_vaultody_callback_record")
public class UcardVaultodyCallbackRecordTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String transactionId;
    private String event;
    /**
     * The raw callback body, kept in a text column so a large payload fits whole.
     */
    @Column(columnDefinition = "text")
    private String content;
    private Date addTime;
}
