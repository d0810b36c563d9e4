package com.garrotra.epos_2021.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OrderPayment {
    @PrimaryKey(autoGenerate = true)
    public int _id; // SQLite column Id
    public int _order_id;
    public int _order_split_id;
    public String id; // server id
    public String order_id;
    public String order_split_id;
    public String payment_method_id;
    public String payment_method_name;
    public float amount;
    public String mode;
    public String txn_id;
    public String voucher_id;
    public String cheque_number;
    public String cc_number;
    public String updater_id;
    public String unique_id = "";
}
