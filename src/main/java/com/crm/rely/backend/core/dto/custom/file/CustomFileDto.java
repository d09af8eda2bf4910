/*
 * A file path with an integer type; CardKycSingleStatusDto holds lists of these.
 */
package com.crm.rely.backend.core.dto.custom.file;

import lombok.Data;

import java.io.Serializable;

@Data
public class CustomFileDto implements Serializable {

    private Integer type;
    private String path;
}
