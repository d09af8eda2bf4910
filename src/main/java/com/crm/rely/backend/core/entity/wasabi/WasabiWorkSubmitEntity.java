/*
 * Names by number the single card for which work is submitted.
 */
package com.crm.rely.backend.core.entity.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiWorkSubmitEntity implements Serializable {

    private String cardNo;
}
