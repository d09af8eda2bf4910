/*
 * A holder registration state: status, its flow location, holder id, description and a response
 * message.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiUserDto implements Serializable {

    private String statusFlowLocation;
    private String status;
    private String holderId;
    private String description;
    private String respMsg;
}
