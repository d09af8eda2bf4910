/*
 * Extends BaseResultDto with a separately typed summary S and a pager, for list answers that also
 * carry totals.
 */
package com.crm.rely.backend.core.dto.base;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A list answer with a summary row beside the page of rows.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BaseReportResultDto<T, S> extends BaseResultDto<T> {

    private S sum;
    private PageDto pager;

    /**
     * Code and message come from the caller; data and sum stay null.
     */
    public BaseReportResultDto(Integer code, String msg, PageDto pager) {
        super(code, msg, null);
        this.pager = pager;
    }

    /**
     * Always code 200 with the search_success key.
     */
    public BaseReportResultDto(T data, S sum, PageDto pager) {
        super(SUCCESS, "search_success", data);
        this.sum = sum;
        this.pager = pager;
    }
}
