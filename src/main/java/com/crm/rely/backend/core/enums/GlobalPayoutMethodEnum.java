/*
 * Maps payout method keys to English and Chinese names; of finds the constant, and the match
 * methods fall back to the key itself when none is found.
 */
package com.crm.rely.backend.core.enums;

import com.crm.rely.backend.util.CountryUtil;

/**
 * How a remittance is paid out, by its issuer key, with English and Chinese names.
 */
public enum GlobalPayoutMethodEnum {
    BANK("1", "Bank account", "银行账户"),
    CASH("2", "Cash pickup", "现金提取"),
    WALLET("3", "Mobile wallet", "移动钱包");

    private final String key;
    private final String name;
    private final String remark;

    GlobalPayoutMethodEnum(String key, String name, String remark) {
        this.key = key;
        this.name = name;
        this.remark = remark;
    }

    /**
     * Linear scan with the key on the right of equals, so a null key returns null instead of
     * throwing, and matchKey then returns that null.
     */
    private static GlobalPayoutMethodEnum of(String key) {
        for (GlobalPayoutMethodEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The English name of a key; an unknown key is returned as it is.
     */
    public static String matchKey(String key) {
        GlobalPayoutMethodEnum value = of(key);
        return value == null ? key : value.name;
    }

    /**
     * The Chinese name of a key; an unknown key is returned as it is.
     */
    public static String matchRemark(String key) {
        GlobalPayoutMethodEnum value = of(key);
        return value == null ? key : value.remark;
    }

    /**
     * The name of a key in the language of the country.
     */
    public static String matchCountry(String key, String country) {
        // Leaves the language choice to CountryUtil.isCN: key "3" gives 移动钱包 when it returns true
        // and "Mobile wallet" otherwise, while key "9" gives "9" either way.
        return CountryUtil.isCN(country) ? matchRemark(key) : matchKey(key);
    }
}
