/*
 * No fields are declared; @Data leaves only equals, hashCode and toString.
 */
package com.crm.rely.backend.core.dto.custom.info;

import lombok.Data;

import java.io.Serializable;

@Data
public class CustomRegisterLinkCodeDto implements Serializable {


}
