package com.crm.rely.backend.core.dto.ucard;

import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class GlobalOrderDto implements Serializable {

    private String orderNo;
    private String payoutMethod;
    private String transferType;
    private List<GlobalOrderDataDto> dataDtos;
    private List<WasabiFieldDto> fieldDtos;
}
