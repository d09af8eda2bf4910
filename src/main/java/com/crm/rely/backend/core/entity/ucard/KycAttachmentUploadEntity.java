/*
 * Links a fileId and attachmentType to the uniqueId they are uploaded for.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class KycAttachmentUploadEntity implements Serializable {

    private String uniqueId;
    private String fileId;
    private String attachmentType;
}
