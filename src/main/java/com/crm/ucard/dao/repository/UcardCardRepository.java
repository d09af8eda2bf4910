package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * Methods starting with find take a pessimistic write lock on the row until the transaction ends,
 * so they must run inside a transaction. The get variants read without locking. Use get for plain
 * lookups so rows are not held needlessly.
 */
@Repository
public interface UcardCardRepository extends BaseRepository<UcardCardTable> {

    /**
     * cardOnly
     *
     * @param cardOnly cardOnly
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardCardTable findByCardNo(String cardOnly);


    /**
     * cardOnly
     *
     * @param cardOnly cardOnly
     * @return
     */
    UcardCardTable getByCardNo(String cardOnly);

    /**
     * uniqueId、cardTypeId
     */
    UcardCardTable findByUniqueIdAndCardTypeId(String uniqueId, Integer cardTypeId);

    /**
     * id
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardCardTable findFirstById(Long id);

    /**
     * id
     */
    UcardCardTable getFirstById(Long id);

    /**
     * 卡片状态status
     *
     * @param status status
     * @return
     */
    List<UcardCardTable> findAllByStatus(String status);

    /**
     * 卡片状态status
     * 物流状态logisticsStatus
     *
     * @param status          status
     * @param logisticsStatus logisticsStatus
     * @return
     */
    List<UcardCardTable> findAllByStatusAndLogisticsStatusNot(String status, String logisticsStatus);

    /**
     * 根据卡片号获取卡片
     *
     * @param cardNumber cardNumber
     * @return
     */
    UcardCardTable getByCardNumber(String cardNumber);
}
