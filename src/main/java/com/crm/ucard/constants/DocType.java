/*
 * Names the kinds of identity document accepted, plus a selfie.
 */
package com.crm.ucard.constants;

public enum DocType {
    PASSPORT,
    /***
     * 身份证
     */
    ID_CARD,
    /***
     * 驾驶证
     */
    DRIVERS,
    RESIDENCE_PERMIT,
    SELFIE,
}
