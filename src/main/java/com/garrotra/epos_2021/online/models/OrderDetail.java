/*
 * Online order as the server lists it; OnlineOrdersFragment groups and advances orders by status,
 * matched case-insensitively.
 */
package com.garrotra.epos_2021.online.models;

public class OrderDetail {
    public String id;
    public String customer_name;
    public String order_type;
    public String status;
    public String payment_status;
    public String delivery_date;
    public String preparation;
    public int past_days;
    public boolean isDeleteSelected;
}
