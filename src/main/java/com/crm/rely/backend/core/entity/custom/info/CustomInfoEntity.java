/*
 * A customer profile: ids, contact and location, name parts, language, ibInvalid and valid codes,
 * and two string lists, excludeShowLoginTypes and addressLines, which start null.
 */
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomInfoEntity implements Serializable {

    private Long cId;
    private String email;
    private String phone;
    private String country;
    private String state;
    private String city;
    private String uniqueId;
    private Integer ibInvalid;
    private Long id;
    private Integer valid;
    private String firstName;
    private String middle;
    private String lastName;
    private String lang;
    private List<String> excludeShowLoginTypes;
    private List<String> addressLines;
}
