package com.garrotra.epos_2021.models;

public class PrintStructure {
    public boolean large_font; // items in double height
}
