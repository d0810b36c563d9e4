package com.garrotra.epos_2021.models;

public class Printer {
    public String id;
    public String printer_model_name;
    public String ip; // host, or host:port when the printer does not listen on 9100
    public boolean is_default;
}
