/*
 * Lists global remittance payment orders page by page. countList and pageList read the same
 * GlobalPaymentPageEntity, so the total and the page rows match.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderDto;
import com.crm.rely.backend.core.entity.ucard.GlobalPaymentPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 全球汇款订单表
 */
@Repository
public interface CardGlobalPaymentOrderMapper {

    Integer countList(GlobalPaymentPageEntity pageEntity);

    List<GlobalPaymentOrderDto> pageList(GlobalPaymentPageEntity pageEntity);
}
