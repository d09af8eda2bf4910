package com.crm.stubs;

/**
 * Stand-in for the finance service: consumer of FINANCE_BALANCE_INFO.
 */
final class FinanceService {

    private FinanceService() {
    }

    static void register(StandIn standIn) throws Exception {
    }
}
