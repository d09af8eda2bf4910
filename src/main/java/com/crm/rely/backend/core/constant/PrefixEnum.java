/*
 * Has a single constant, PREFIX_CUSTOM, and no fields or methods.
 */
package com.crm.rely.backend.core.constant;

/**
 * Which kind of user a session belongs to.
 */
public enum PrefixEnum {
    PREFIX_CUSTOM
}
