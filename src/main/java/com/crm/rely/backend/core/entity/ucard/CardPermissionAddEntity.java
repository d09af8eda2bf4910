/*
 * Holds six String fields: patterns for cId, email and phone, plus lists of country codes and of
 * state and city English names.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardPermissionAddEntity implements Serializable {

    /**
     * Plain Strings; nothing in this class compiles these patterns or splits these lists.
     */
    private String cIdRegexp;
    private String emailRegexp;
    private String phoneRegexp;
    private String countryCodes;
    private String stateEnNames;
    private String cityEnNames;
}
