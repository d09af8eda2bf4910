/*
 * Carries just one Long, pid.
 */
package com.crm.rely.backend.core.entity.country;

import lombok.Data;

import java.io.Serializable;

@Data
public class SysCountryEntity implements Serializable {

    private Long pid;
}
