/*
 * One rfi entry: its rfiId with rfiValue, rfiValueUrl and fieldType, all kept as strings.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiTransactionSubmitRfiInfosEntity implements Serializable {

    private String rfiId;
    private String rfiValue;
    private String rfiValueUrl;
    private String fieldType;
}
