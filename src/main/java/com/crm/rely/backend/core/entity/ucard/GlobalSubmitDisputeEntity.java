/*
 * Carries an order number with transfer infos and transfer files, all passed as plain strings.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalSubmitDisputeEntity implements Serializable {

    private String orderNo;
    private String transferInfos;
    private String transferFiles;
}
