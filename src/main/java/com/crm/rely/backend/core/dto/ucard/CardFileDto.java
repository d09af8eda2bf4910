/*
 * A named file URL tagged with a lang value.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardFileDto implements Serializable {

    private Long id;
    private String fileName;
    private String fileUrl;
    private String lang;
}
