/*
 * Reads and counts deposit rows for one customer or by serial, channel serial or id. Lookups that
 * feed updates take pessimistic write locks, getFirstBySerial included. The two native counts
 * query the finance_deposit table directly with fixed callback and status values.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceDepositTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface FinanceDepositRepository extends BaseRepository<FinanceDepositTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable findFirstBySerial(String serial);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable findFirstByChannelSerial(String channelSerial);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable getFirstBySerial(String serial);

    List<FinanceDepositTable> getAllByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    FinanceDepositTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<FinanceDepositTable> findAllByIdIn(List<Long> ids);

    /**
     * A row whose add time equals startTime counts as a match.
     */
    boolean existsByCustomIdAndPayTypeAndAddTimeGreaterThanEqual(Long customId, String payType,Date startTime);

    @Query(value = "SELECT count(*) from finance_deposit where custom_id=?1 and callback_status=1 and status in (0,1,2)", nativeQuery = true)
    Integer countByCustomIdAndCallbackStatus(Long customId);

    /**
     * Rows with a null serial fail the != test and are not counted. A null serial argument makes
     * the count zero.
     */
    @Query(value = "SELECT count(*) from finance_deposit where custom_id=?1 and callback_status=1 and status in (0,1,2) and serial!=?2", nativeQuery = true)
    Integer countByCustomIdAndCallbackStatusAndSerialNot(Long customId,String serial);
}
