package com.crm.stubs;

/**
 * Stand-in for the crypto custody API (its config row points here).
 */
final class VaultodyApi {

    private VaultodyApi() {
    }

    static void register(StandIn standIn) throws Exception {
    }
}
