/*
 * One report breakdown row: integer count, float total, two text labels.
 */
package com.garrotra.epos_2021.models;

public class ReportOrderType {
    public int count;
    public float total;
    public String order_type ;
    public String type ;

}
