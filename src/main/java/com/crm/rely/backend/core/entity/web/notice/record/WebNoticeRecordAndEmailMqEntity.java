/*
 * Pairs a SysEmailSendEntity with the cId to notify; the all-args constructor takes them in field
 * order, email first and cId second.
 */
package com.crm.rely.backend.core.entity.web.notice.record;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A mail to record as a web notice for a customer.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WebNoticeRecordAndEmailMqEntity implements Serializable {

    private SysEmailSendEntity email;
    private Long cId;
}
