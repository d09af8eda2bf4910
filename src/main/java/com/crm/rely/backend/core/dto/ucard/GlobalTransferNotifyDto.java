/*
 * A transfer status notice, naming the order by its numeric number.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class GlobalTransferNotifyDto implements Serializable {

    private Long orderNo;
    private String status;
}
