/*
 * Holds one status, description, approveTime, approveUser and operateUser, shared by every id in
 * the ids list.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
public class GlobalOrderApproveEntity implements Serializable {

    /**
     * A List, so an empty or null list names no orders at all.
     */
    private List<Long> ids;
    private Date approveTime;
    private Long approveUser;
    private Integer status;
    private String approveDesc;
    private Long operateUser;
}
