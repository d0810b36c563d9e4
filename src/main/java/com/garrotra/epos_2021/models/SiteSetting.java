/*
 * Name and string value of one setting from LoginResponse.settings.
 */
package com.garrotra.epos_2021.models;

public class SiteSetting {
    public String name;
    public String value;
}
