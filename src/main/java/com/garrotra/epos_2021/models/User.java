/*
 * Login user record, carrying the business the user has selected.
 */
package com.garrotra.epos_2021.models;

public class User {
    public String id;
    public String username;
    public String password;
    public Business selected_business;
}
