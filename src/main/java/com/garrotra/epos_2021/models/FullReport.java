/*
 * Holds the figures of a full report as public fields with no logic: scalar totals, mostly as
 * strings, and lists of ReportOrderType and ReportOrderPaymentMethod rows that break the figures
 * down by category.
 */
package com.garrotra.epos_2021.models;

import java.util.ArrayList;

//Full Report Response
public class FullReport {
    /**
     * These counts and amounts are strings, so they must be parsed before any arithmetic or
     * comparison.
     */
    public String order_count;
    public String card_reader_transactions_value;
    public String transaction_value;
    public String online_order_count;
    public String online_order_total_business;
    public String online_order_calculated_commission;
    public String online_reservation_count;
    public String total_no_guest;
    public String total_no_table;
    public String deleted_order_items;
    public String deleted_order_items_amount;
    /**
     * Exceptions to the string convention: the voucher count is an int and these amounts are
     * floats.
     */
    public int allocated_voucher;
    public float allocated_voucher_value;
    public String orders_total_product;
    public float orders_amount_product;
    public String total_service_charge;
    public String total_gratuity_change;
    public String total_gratuity;
    public float total_discount;
    public String external_payments;

    /**
     * None of these lists is initialised, so each stays null until something assigns it.
     */
    public ArrayList<ReportOrderType> order_type_wise;
    public ArrayList<ReportOrderStatus> order_status_wise;
    public ArrayList<ReportOrderPaymentMethod> order_payment_wise;
    public ArrayList<ReportOrderType> card_reader_transactions;
    public ArrayList<ReportOrderType> moto_transactions;
    public ArrayList<ReportOrderType> payby_link_transactions;
    public ArrayList<ReportOrderPaymentMethod> online_order_payment;
    public ArrayList<ReportOrderType> ios_online_order_count;
    public ArrayList<ReportOrderType> android_online_order_count;
    public ArrayList<ReportOrderType> web_online_order_count;
    public ArrayList<ReportOrderType> online_order_type;

}
