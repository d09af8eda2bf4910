/*
 * Base for paged list requests.
 */
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

import java.io.Serializable;

/**
 * A list request: page is the page asked for; with no page every row is listed.
 */
@Data
public class BasePageEntity implements Serializable {

    private Page page;

    @Data
    public static class Page implements Serializable {
        private Integer current = 1;
        private Integer row = 10;

        public Integer getStart() {
            // Offset of the page's first row: current 3 with row 10 gives 20; current 0 or less
            // gives 0; a null current or row throws on unboxing.
            return (Math.max(current, 1) - 1) * row;
        }
    }
}
