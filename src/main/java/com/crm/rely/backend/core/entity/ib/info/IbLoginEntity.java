/*
 * Serializable Lombok data class with no fields, so every instance equals every other.
 */
package com.crm.rely.backend.core.entity.ib.info;

import lombok.Data;

import java.io.Serializable;

@Data
public class IbLoginEntity implements Serializable {


}
