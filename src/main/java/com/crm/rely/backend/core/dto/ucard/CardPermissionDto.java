/*
 * A permission rule with an integer enableStatus. The regexp fields and the country, state and
 * city lists are each held as a single string.
 */
package com.crm.rely.backend.core.dto.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class CardPermissionDto implements Serializable {

    private Long id;
    private Integer enableStatus;
    private String cIdRegexp;
    private String emailRegexp;
    private String phoneRegexp;
    private String countryCodes;
    private String stateEnNames;
    private String cityEnNames;
}
