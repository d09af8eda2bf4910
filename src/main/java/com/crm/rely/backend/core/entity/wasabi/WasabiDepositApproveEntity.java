/*
 * Approves or rejects several deposits at once: all listed ids share one approveStatus and
 * approveDesc, together with the cId.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class WasabiDepositApproveEntity implements Serializable {

    private List<Long> ids;
    private Integer approveStatus;
    private String approveDesc;
    private Long cId;
}
