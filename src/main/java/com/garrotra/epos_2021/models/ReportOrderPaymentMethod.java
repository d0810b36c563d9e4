/*
 * Report row pairing a payment method with a count and a total.
 */
package com.garrotra.epos_2021.models;

public class ReportOrderPaymentMethod {
    public int count;
    public float total;
    public String payment_method;
}
