/*
 * A refusal reason by id, with its text in two fields, content and enContent.
 */
package com.crm.rely.backend.core.dto.system.reasons.refusal;

import lombok.Data;

import java.io.Serializable;

@Data
public class SysReasonsRefusalSearchDto implements Serializable {

    private Long id;
    private String content;
    private String enContent;
}
