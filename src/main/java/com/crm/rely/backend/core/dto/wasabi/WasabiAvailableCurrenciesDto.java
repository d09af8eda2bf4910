package com.crm.rely.backend.core.dto.wasabi;

import lombok.Data;

import java.io.Serializable;

@Data
public class WasabiAvailableCurrenciesDto implements Serializable {

    private WasabiMethodDto transferType;
    private WasabiMethodDto payoutMethod;
}
