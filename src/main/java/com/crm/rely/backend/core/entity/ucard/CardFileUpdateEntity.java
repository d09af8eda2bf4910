/*
 * Same fileName, fileUrl and lang as the add form, plus a Long id.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardFileUpdateEntity implements Serializable {

    private Long id;
    private String fileName;
    private String fileUrl;
    private String lang;
}
