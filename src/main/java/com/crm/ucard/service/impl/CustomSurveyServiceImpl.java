/*
 * Fetches the first survey record for a custom id from the repository and returns it as a new DTO,
 * or null when none exists.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.custom.survey.CustomSurveyDto;
import com.crm.rely.backend.core.pojo.table.CustomSurveyTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.repository.CustomSurveyRepository;
import com.crm.ucard.service.CustomSurveyService;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomSurveyServiceImpl implements CustomSurveyService {

    @Autowired
    private CustomSurveyRepository customSurveyRepository;


    @Override
    public CustomSurveyDto getByCustomId(Long id) throws ServiceException {
        CustomSurveyTable customSurveyTable = customSurveyRepository.getFirstByCustomId(id);
        // A missing record gives null rather than an exception, so callers must check the result.
        if ( customSurveyTable == null ) return null;

        CustomSurveyDto customSurveyDto = new CustomSurveyDto();
        // Only properties with matching names and compatible types are copied; other DTO fields
        // keep their defaults.
        BeanUtils.copyProperties(customSurveyTable, customSurveyDto);
        return customSurveyDto;
    }
}
