package com.crm.rely.backend.core.dto.ib.account;

import lombok.Data;

import java.io.Serializable;

@Data
public class AccountDropdownDto implements Serializable {


}
