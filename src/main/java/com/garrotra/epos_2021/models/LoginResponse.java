package com.garrotra.epos_2021.models;

import java.util.ArrayList;

// What the server answers to a login: everything the device works with
public class LoginResponse {
    public User user;
    public User admin;
    public Device device;
    public UserPermission permissions;
    public ArrayList<SiteSetting> settings;
    public ArrayList<TableStatus> table_statuses;
    public ArrayList<Floor> floors;
    public ArrayList<PrepLocation> prep_locations;
    public ArrayList<PrintSetting> print_settings;
}
