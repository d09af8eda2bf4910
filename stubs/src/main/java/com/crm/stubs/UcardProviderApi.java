package com.crm.stubs;

/**
 * Stand-in for the second card provider API (the UCARD_CARD config row points here).
 */
final class UcardProviderApi {

    private UcardProviderApi() {
    }

    static void register(StandIn standIn) throws Exception {
    }
}
