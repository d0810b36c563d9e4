/*
 * Holds an error's message text, read through getMessage.
 */
package com.garrotra.epos_2021.models;

public class ApiError {
    public String message;

    public String getMessage() {
        return message;
    }
}
