/*
 * Holds one device record as public mutable fields: strings for identifiers, names and timestamps,
 * plus two boolean flags, with no behaviour.
 */
package com.garrotra.epos_2021.models;

public class Device {
    public String business_id;

    public String created_at;

    public boolean disabled;

    public String caller_id;

    public String device_token;

    public String id;
    public String device_id;

    public String name;

    public String service_type;

    public boolean sunmi_printer_enable;

    public String device_type;
    public String status;
    public String type;

}
