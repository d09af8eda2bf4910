/*
 * Maps each supported chain to its lowercase identifier string.
 */
package com.crm.rely.backend.core.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * The blockchains that wallet deposits and withdrawals run on.
 */
public enum CardBlockchainEnum {
    TRON("tron"),
    ETHEREUM("ethereum"),
    BINANCE_SMART_CHAIN("binance-smart-chain");

    private final String blockchain;

    CardBlockchainEnum(String blockchain) {
        this.blockchain = blockchain;
    }

    /**
     * Builds a fresh mutable list on each call, in declaration order: tron, ethereum,
     * binance-smart-chain; callers may change it without affecting the enum.
     */
    public static List<String> getAllBlockchains() {
        List<String> list = new ArrayList<>();
        for (CardBlockchainEnum value : values()) {
            list.add(value.blockchain);
        }
        return list;
    }
}
