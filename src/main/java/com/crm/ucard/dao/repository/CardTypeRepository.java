/*
 * Reads card type rows by id or by enable status, and deletes all rows of a card category.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardTypeRepository  extends BaseRepository<CardTypeTable> {

    CardTypeTable findByCardTypeId(Integer cardTypeId);

    List<CardTypeTable> getByEnableStatus(Integer enableStatus);

    /**
     * Spring Data loads the matching rows and removes each one.
     */
    void deleteByCardCategory(Integer cardCategory);

}
