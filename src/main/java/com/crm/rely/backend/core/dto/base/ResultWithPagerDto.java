/*
 * List answer whose rows go in list while the inherited data stays null; the factories always set
 * code 200 and search_success.
 */
package com.crm.rely.backend.core.dto.base;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A list answer: one page of rows in list, with its pager.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ResultWithPagerDto<T> extends BaseResultDto<T> {

    private PageDto pager;
    private List<T> list;

    public static <T> ResultWithPagerDto<T> success() {
        // The cast is needed because success(null, null) would also match the inherited
        // BaseResultDto.success(String, T) and would not compile.
        return success((PageDto) null, null);
    }

    public static <T> ResultWithPagerDto<T> success(PageDto pager) {
        return success(pager, null);
    }

    public static <T> ResultWithPagerDto<T> success(PageDto pager, List<T> list) {
        ResultWithPagerDto<T> dto = new ResultWithPagerDto<>();
        dto.setCode(SUCCESS);
        dto.setMsg("search_success");
        dto.setPager(pager);
        dto.setList(list);
        return dto;
    }
}
