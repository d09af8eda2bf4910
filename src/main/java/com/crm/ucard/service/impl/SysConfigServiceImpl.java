/*
 * Reads and writes system config rows by code through a Redis cache in front of the repository.
 * Each cached row is stored under its own code. Writes that go through saveCache also keep a list
 * of cached codes under the key CONFIG_CACHE_LIST, while getByCode caches the row but does not add
 * its code to that list.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.ucard.dao.repository.SysConfigRepository;
import com.crm.ucard.service.SysConfigService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysConfigServiceImpl implements SysConfigService {

    @Autowired
    private SysConfigRepository sysConfigRepository;

    @Autowired
    private RedisService redisService;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(String code, String value) throws ServiceException {

        SysConfigTable sysConfigTable = sysConfigRepository.findFirstByCode(code);
        if (sysConfigTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        sysConfigTable.setValue(value);
        sysConfigRepository.save(sysConfigTable);

        this.saveCache(sysConfigTable);
    }

    @Override
    public List<SysConfigTable> getByCodes(List<String> codes) throws ServiceException {
        List<SysConfigTable> sysConfigTables = new ArrayList<>(codes.size());
        SysConfigTable sysConfigTable;
        // Cache hits are removed from the passed list, so it must be mutable and is changed for
        // the caller. i advances only on a miss, because a removal shifts the next code into slot
        // i: [A,B,C] with A cached becomes [B,C], and i stays 0 to check B.
        for (int i = 0; i < codes.size(); ) {
            sysConfigTable = redisService.getEntity(codes.get(i), SysConfigTable.class);
            if (sysConfigTable != null) {
                sysConfigTables.add(sysConfigTable);
                codes.remove(i);
            } else {
                i++;
            }
        }
        // Codes left after the cache pass are read from the database in one query and cached. An
        // exception follows only when none of them is found, so a partial match returns fewer
        // rows, with cached ones first.
        if (codes != null && codes.size() > 0) {
            List<SysConfigTable> supplementTables = sysConfigRepository.getByCodeIn(codes);
            if (sysConfigTables == null || supplementTables.size() <= 0) {
                throw ServiceException.exception("info_not_found");
            }
            this.saveCache(supplementTables);
            sysConfigTables.addAll(supplementTables);
        }
        return sysConfigTables;
    }

    /**
     * The code list is read once and shared across rows, so it grows with each code; a failure for
     * one row is printed and the rest continue.
     */
    private void saveCache(List<SysConfigTable> sysConfigTables) throws ServiceException {
        List<String> configListKey = redisService.getList("CONFIG_CACHE_LIST", String.class);
        sysConfigTables.forEach(sysConfigTable -> {
            try {
                this.saveCache(sysConfigTable, configListKey);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        });
    }

    private void saveCache(SysConfigTable sysConfigTable) throws ServiceException {
        this.saveCache(sysConfigTable, null);
    }

    private void saveCache(SysConfigTable sysConfigTable, List<String> configListKey) throws ServiceException {
        if (configListKey == null) {
            configListKey = redisService.getList("CONFIG_CACHE_LIST", String.class);
        }
        if (configListKey == null) configListKey = new ArrayList<>(10);
        if (!configListKey.contains(sysConfigTable.getCode())) configListKey.add(sysConfigTable.getCode());
        redisService.save(sysConfigTable.getCode(), sysConfigTable);
        redisService.save("CONFIG_CACHE_LIST", configListKey);

    }

    @Override
    public SysConfigTable getByCode(String code) throws ServiceException {
        SysConfigTable sysConfigTable = redisService.getEntity(code, SysConfigTable.class);
        if (sysConfigTable == null) {
            sysConfigTable = sysConfigRepository.getByCode(code);

            if (sysConfigTable == null) {
                throw ServiceException.exception("info_not_found");
            }
            redisService.save(sysConfigTable.getCode(), sysConfigTable);
        }
        return sysConfigTable;
    }
}
