/*
 * Declares queries for available currencies. deleteAll and batchSave write the table, countList
 * and pageList page it by GlobalCurrenciesPageListEntity, and dropdownList and findAllByStatus
 * return GlobalCurrenciesDropdownListDto rows.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.GlobalCurrenciesDropdownListDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesPageListEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 可用币种接口
 */
@Repository
public interface CardGlobalCurrenciesMapper {

    void batchSave(List<CardGlobalCurrenciesTable> list);

    void deleteAll();

    Integer countList(GlobalCurrenciesPageListEntity pageEntity);

    List<WasabiAvailableCurrenciesListDto> pageList(GlobalCurrenciesPageListEntity pageEntity);

    List<GlobalCurrenciesDropdownListDto> dropdownList();

    /**
     * The status string is bound under the name status for the mapped SQL, and MyBatis returns an
     * empty list, not null, when nothing matches.
     */
    List<GlobalCurrenciesDropdownListDto> findAllByStatus(@Param("status") String status);
}
