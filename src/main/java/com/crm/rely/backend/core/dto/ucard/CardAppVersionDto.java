/*
 * A released version per equipmentType, with a download link and update notes. forceUpdate is a
 * Boolean wrapper, so Lombok names its getter getForceUpdate.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CardAppVersionDto implements Serializable {

    private Long id;
    private String equipmentType;
    private String version;
    private String downloadUrl;
    private String updateContent;
    private Boolean forceUpdate;
    private Date addTime;
}
