package com.crm.stubs;

/**
 * Stand-in for the card issuer API (the WASABI_CARD config rows point here).
 */
final class WasabiApi {

    private WasabiApi() {
    }

    static void register(StandIn standIn) throws Exception {
    }
}
