/*
 * Records one card activation request per row, tracked by merchantOrderNo and uniqueId, with a
 * status string plus a free-text remark and description.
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
@Table(name = "card_activate")
public class CardActivateTable implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String merchantOrderNo;
    private String uniqueId;
    private Date addTime;
    private Date modifyTime;
    private String status;
    /**
     * remark and description are text columns, so long text fits without the default varchar
     * length that the other string columns get when the schema is generated.
     */
    @Column(columnDefinition = "text")
    private String remark;
    @Column(columnDefinition = "text")
    private String description;
}
