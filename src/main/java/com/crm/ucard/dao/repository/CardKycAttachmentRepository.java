/*
 * Offers only the inherited generic persistence operations for KYC attachment rows, and declares
 * no queries of its own.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardKycAttachmentTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CardKycAttachmentRepository extends BaseRepository<CardKycAttachmentTable> {

}
