/*
 * Mapper for currency field rows: delete every row, or list field DTOs that match the filter
 * carried in the entity.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesFieldListEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardCurrenciesFieldMapper {

    void deleteAll();

    List<WasabiFieldDto> findAllByCurrencies(CardCurrenciesFieldListEntity entity);
}
