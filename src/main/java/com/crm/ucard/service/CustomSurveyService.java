/*
 * Service contract that returns one customer's survey as a DTO, looked up by custom id.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.custom.survey.CustomSurveyDto;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomSurveyService {

    /**
     * by customId
     */
    CustomSurveyDto getByCustomId(Long customId) throws ServiceException;
}
