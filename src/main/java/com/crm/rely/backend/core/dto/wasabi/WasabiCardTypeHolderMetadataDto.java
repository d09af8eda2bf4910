/*
 * Whether a card type needs a card holder, and which holder model.
 */
package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiCardTypeHolderMetadataDto implements Serializable {

    private Boolean needCardHolder;
    private String cardHolderModel;
}
