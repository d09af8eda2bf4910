/*
 * Holds an app version record: equipment type, version string, download URL and update notes, plus
 * a forceUpdate flag.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardAppVersionAddEntity implements Serializable {

    private String equipmentType;
    private String version;
    private String downloadUrl;
    private String updateContent;
    /**
     * Boxed Boolean, so it stays null when the caller never sets it.
     */
    private Boolean forceUpdate;
}
