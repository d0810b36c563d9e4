/*
 * Named print setting whose layout options sit in print_structure.
 */
package com.garrotra.epos_2021.models;

public class PrintSetting {
    public String name;
    public PrintStructure print_structure;
}
