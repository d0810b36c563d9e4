/*
 * Report row pairing an order status with a count and a total.
 */
package com.garrotra.epos_2021.models;

public class ReportOrderStatus {
    public int count;
    public float total;
    public String order_status;
}
