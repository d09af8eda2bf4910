/*
 * Stores one requested data field per row for an order, identified by orderNo, merchantOrderNo and
 * rfiId, with the field's name and type, a status, a fixed value and the submitted value.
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
@Table(name = "card_global_order_data")
public class CardGlobalOrderDataTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String orderNo;
    private String rfiId;
    private String fieldName;
    private String fieldType;
    private String status;
    private Date addTime;
    private String merchantOrderNo;
    private String fixedValue;
    /**
     * rfiValueUrl is a text column but rfiValue is not, so only the URL field escapes the default
     * varchar length.
     */
    @Column(columnDefinition = "text")
    private String rfiValueUrl;
    private String rfiValue;
}
