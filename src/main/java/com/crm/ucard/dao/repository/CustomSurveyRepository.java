/*
 * Spring repository over customer survey rows, adding a lookup that returns the first survey
 * stored for a custom id.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomSurveyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomSurveyRepository extends BaseRepository<CustomSurveyTable> {

    /**
     * by customId
     */
    CustomSurveyTable getFirstByCustomId(Long customId);
}
