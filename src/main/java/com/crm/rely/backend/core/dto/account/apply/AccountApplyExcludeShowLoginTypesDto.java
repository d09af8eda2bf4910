/*
 * Declares no fields, so Lombok's @Data generates only equals, hashCode and toString.
 */
package com.crm.rely.backend.core.dto.account.apply;

import lombok.Data;

import java.io.Serializable;

@Data
public class AccountApplyExcludeShowLoginTypesDto implements Serializable {


}
