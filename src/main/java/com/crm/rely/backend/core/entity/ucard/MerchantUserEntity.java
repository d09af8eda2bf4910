/*
 * Carries the cId, card category, email, mobile and uniqueId of a merchant user; all fields are
 * nullable wrappers.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.io.Serializable;

@Data
public class MerchantUserEntity implements Serializable {

    private Long cId;
    private Integer cardCategory;
    private String email;
    private String mobile;
    private String uniqueId;
}
