/*
 * Tracks app versions. It gives a locked lookup by id and an unlocked lookup of the latest version
 * for each equipment type.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardAppVersionTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardAppVersionRepository
 * @Description ucard_app_version
 */
@Repository
public interface CardAppVersionRepository extends BaseRepository<CardAppVersionTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppVersionTable findFirstById(Long id);

    /**
     * Sorts by addTime descending and keeps the first row. For example, rows for type A added at
     * t1 and at t2 with t2 later return the t2 row. It returns null if none exist.
     */
    CardAppVersionTable findFirstByEquipmentTypeOrderByAddTimeDesc(String equipmentType);
}
