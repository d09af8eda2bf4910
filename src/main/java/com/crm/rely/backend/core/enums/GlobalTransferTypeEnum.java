/*
 * Maps issuer transfer type codes "1" to "4" to English names; matchType falls back to the input.
 */
package com.crm.rely.backend.core.enums;

/**
 * Who sends and who receives a remittance, by its issuer type.
 */
public enum GlobalTransferTypeEnum {
    C2C("1", "Individual to individual"),
    C2B("2", "Individual to business"),
    B2C("3", "Business to individual"),
    B2B("4", "Business to business");

    private final String type;
    /**
     * This private field is not what name() returns: C2C.name() is still "C2C", while
     * matchType("1") gives "Individual to individual".
     */
    private final String name;

    GlobalTransferTypeEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * The name of a type; an unknown type is returned as it is.
     */
    public static String matchType(String type) {
        for (GlobalTransferTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value.name;
            }
        }
        return type;
    }
}
