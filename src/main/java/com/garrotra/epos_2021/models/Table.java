package com.garrotra.epos_2021.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class Table {
    @NonNull
    @PrimaryKey
    public String id = ""; // server id
    public String floor_id;
    public String number;
    public String status;
    public String table_status_id;
    public boolean locked;
    public String merge_table_id;
    public String last_order_id; // unique_id of the table's last order
    public int _last_order_id; // SQLite id of the table's last order
    public String last_order_created_at;
    public float last_order_total;
    public String updater_id;
    @Ignore
    public TableStatus table_status;
}
