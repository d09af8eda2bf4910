/*
 * Offers one POST endpoint that asks VaultodyService for a new deposit address and then links that
 * address to the request's blockchain. The address is returned as the success payload.
 */
package com.crm.ucard.controller;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyGenerateDepositAddressEntity;
import com.crm.ucard.service.VaultodyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @program: crm
 * @description: Vaultody 业务控制器
 */
@RestController
@RequestMapping("/vaultody/api")
public class VaultodyApiController {

    private static final Logger log = LoggerFactory.getLogger(VaultodyApiController.class);

    @Autowired
    private VaultodyService vaultodyService;

    @PostMapping("/generate/deposit/address")
    public BaseResultDto generateDepositAddress(@RequestBody VaultodyGenerateDepositAddressEntity entity) throws Exception{
        // The address must be generated first because linkAddress takes its value. There is no
        // try/catch, so an exception from either call leaves the method and no address is
        // returned.
        String address = vaultodyService.generateDepositAddress(entity);
        vaultodyService.linkAddress(entity.getBlockchain(),address);
        return BaseResultDto.success("success", address);
    }

}
