/*
 * Has no fields, so the @Data equals makes all instances equal.
 */
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

import java.io.Serializable;

@Data
public class IbInfoEntity implements Serializable {


}
