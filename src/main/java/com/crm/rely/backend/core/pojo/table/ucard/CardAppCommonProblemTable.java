/*
 * Stores one help entry per row: a question and its answer in a text column, grouped by language
 * and type.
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
@Table(name = "card_app_common_problem")
public class CardAppCommonProblemTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String language;
    /**
     * type is matched only by value, because this mapping declares no relation to another entity.
     */
    private String type;
    private String question;
    @Column(columnDefinition = "text")
    private String answer;
}
