/*
 * Shared status numbers; the two here are KYC review results.
 */
package com.crm.rely.backend.core.constant;

public class Constants {

    /**
     * Review results of a KYC check (1 is waiting for review).
     */
    public static final Integer PASSED_STATUS = 2;
    public static final Integer REJECTED_STATUS = 3;
}
