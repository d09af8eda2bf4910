/*
 * Queries cards. countList and pageList page UcardCardDto rows for one CardPageEntity filter.
 * cardInfoQuery returns a single CardInfoQueryDto, and findAllByUniqueId lists every card row that
 * shares a uniqueId.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardInfoQueryDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.entity.ucard.CardInfoQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface UcardCardMapper {

    Integer countList(CardPageEntity cardPageEntity);

    List<UcardCardDto> pageList(CardPageEntity cardPageEntity);

    CardInfoQueryDto cardInfoQuery(CardInfoQueryEntity cardInfoQueryEntity);

    List<UcardCardTable> findAllByUniqueId(String uniqueId);
}
