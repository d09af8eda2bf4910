/*
 * Has no fields, so InfoDto's ibInfo carries an empty object when it is set.
 */
package com.crm.rely.backend.core.dto.ib.info;

import lombok.Data;

import java.io.Serializable;

@Data
public class IbInfoDto implements Serializable {


}
