/*
 * A Lombok pair with setters and an all-arguments constructor.
 */
package com.crm.ucard.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Two values returned together.
 */
@Data
@AllArgsConstructor
public class TwoTuple<A, B> {
    private A first;
    private B second;
}
