/*
 * Built by format from a query's paging request and its row count.
 */
package com.crm.rely.backend.core.dto.base;

import com.crm.rely.backend.core.entity.base.BasePageEntity;

import lombok.Data;

import java.io.Serializable;

/**
 * The pager of a list answer: the page asked for, its size and the total row count.
 */
@Data
public class PageDto implements Serializable {

    private Integer current;
    private Integer row;
    private Integer total;
    private Integer pages;

    public static PageDto format(BasePageEntity entity, Integer count) {
        PageDto dto = new PageDto();
        dto.setTotal(count == null ? 0 : count);
        BasePageEntity.Page page = entity.getPage();
        if (page != null) {
            dto.setCurrent(page.getCurrent());
            dto.setRow(page.getRow());
            // Ceiling division: a total of 45 with row 10 gives (45 + 9) / 10 = 5 pages. A total
            // of 0 gives 0 pages, and a row size of 0 or less counts as one page.
            dto.setPages(page.getRow() > 0 ? (dto.getTotal() + page.getRow() - 1) / page.getRow() : 1);
        } else {
            // Without a paging request all rows form one page: row equals total and pages is 1,
            // even when total is 0.
            dto.setCurrent(1);
            dto.setRow(dto.getTotal());
            dto.setPages(1);
        }
        return dto;
    }
}
