/*
 * Names by orderNo the one transaction whose detail is requested.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiTransactionDetailEntity implements Serializable {

    private String orderNo;
}
