package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFeePatchNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiPhysicalCardNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.exception.ServiceException;

/**
 * UCard WaSabi回调相关服务接口
 */
public interface UcardNotifyService {

    /**
     * 卡交易入/出账—（notify）
     * @param wasabiTransactionDto
     * @throws Exception
     */
    void cardTransactionNotify(WasabiTransactionDto wasabiTransactionDto) throws Exception;

    /**
     * 卡交易授权—（notify）
     * @param wasabiAuthTransactionDto
     * @throws ServiceException
     */
    void cardAuthTransactionNotify(WasabiAuthTransactionDto wasabiAuthTransactionDto) throws ServiceException;

    /**
     * 卡管理费（月费、年费）—（notify）
     * @param wasabiFeePatchNotifyDto
     * @throws ServiceException
     */
    void cardFeePatchNotify(WasabiFeePatchNotifyDto wasabiFeePatchNotifyDto) throws ServiceException;

    /**
     * 卡3ds交易记录—（notify）
     * @param wasabiThird3dsTransactionDto
     * @throws Exception
     */
    void card3dsNotify(WasabiThird3dsTransactionDto wasabiThird3dsTransactionDto) throws Exception;

    /**
     * 持卡人信息—（notify）
     * @param wasabiHolderQueryDto
     * @throws ServiceException
     */
    void cardHolderNotify(WasabiHolderQueryDto wasabiHolderQueryDto) throws ServiceException;

    /**
     * 卡实体激活—（notify）
     * @param wasabiPhysicalCardNotifyDto
     * @throws ServiceException
     */
    void physicalCardNotify(WasabiPhysicalCardNotifyDto wasabiPhysicalCardNotifyDto) throws ServiceException;

    /**
     * 订单提交状态—（notify）
     * @param wasabiTransactionTransferDto
     * @throws ServiceException
     */
    void expressRemittanceTransactionNotify(WasabiTransactionTransferDto wasabiTransactionTransferDto) throws ServiceException;
}
