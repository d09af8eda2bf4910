package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalReceiverInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * The five-field lookup and findFirstById lock the row for write; findAllByUniqueId reads without
 * a lock. The five-field lookup returns a single entity, so Spring Data raises an error if more
 * than one row matches.
 */
@Repository
public interface UcardGlobalReceiverInfoRepository extends BaseRepository<CardGlobalReceiverInfoTable> {

    /**
     * 根据 uniqueId、payoutCurrency、transferType、payoutMethod、receiverBankAccountNumber 查询
     *
     * @param uniqueId                  uniqueId
     * @param payoutCurrency            payoutCurrency
     * @param transferType              transferType
     * @param payoutMethod              payoutMethod
     * @param receiverBankAccountNumber receiverBankAccountNumber
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalReceiverInfoTable findByUniqueIdAndPayoutCurrencyAndTransferTypeAndPayoutMethodAndReceiverBankAccountNumber(
            String uniqueId, String payoutCurrency, String transferType,
            String payoutMethod, String receiverBankAccountNumber);

    /**
     * 根据 id 查询
     *
     * @param globalReceiverId 收款人信息Id
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalReceiverInfoTable findFirstById(Long globalReceiverId);

    /**
     * 根据 uniqueid 查询
     *
     * @param uniqueId uniqueId
     * @return List<CardGlobalReceiverInfoTable>
     */
    List<CardGlobalReceiverInfoTable> findAllByUniqueId(String uniqueId);
}
