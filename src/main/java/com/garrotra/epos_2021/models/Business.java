package com.garrotra.epos_2021.models;

import java.util.ArrayList;

public class Business {
    public String id;
    public String name;
    public String logo; // base64 image printed on top of the bills
    public ArrayList<Printer> printers = new ArrayList<>();
}
