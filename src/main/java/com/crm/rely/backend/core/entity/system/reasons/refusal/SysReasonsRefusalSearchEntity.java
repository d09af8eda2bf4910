/*
 * Serializable Lombok data class with no fields, so every instance is equal.
 */
package com.crm.rely.backend.core.entity.system.reasons.refusal;

import lombok.Data;

import java.io.Serializable;

@Data
public class SysReasonsRefusalSearchEntity implements Serializable {


}
