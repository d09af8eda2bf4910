/*
 * Declares the timed UCard jobs for unfinished orders, card lists, physical card logistics and
 * exchange rates; each job may throw any Exception.
 */
package com.crm.ucard.service;

public interface UcardTaskService {

    /**
     * 定时处理UCard未完成订单信息
     */
    void queryOrderInfo() throws Exception;

    /**
     * 定时处理UCard卡列表信息
     */
    void queryCardInfo() throws Exception;

    /**
     * 定时更新UCard卡实体物流信息
     */
    void queryCardLogisticsStatus() throws Exception;

    /**
     * 定时查询汇率信息
     */
    void queryCurrencyInfo() throws Exception;

}
