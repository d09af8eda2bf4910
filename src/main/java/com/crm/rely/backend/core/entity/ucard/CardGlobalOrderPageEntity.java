package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * The back-office remittance order list request; it is the customer's list request without
 * the customer.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CardGlobalOrderPageEntity extends GlobalOrderPageEntity implements Serializable {
}
