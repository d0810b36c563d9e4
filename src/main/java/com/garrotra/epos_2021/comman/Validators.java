/*
 * Whitespace-only text counts as empty, as does null.
 */
package com.garrotra.epos_2021.comman;

public class Validators {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
