package com.garrotra.epos_2021.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity
public class OrderSplit {
    @PrimaryKey(autoGenerate = true)
    public int _id; // SQLite column Id
    public String id; // server id
    public int _order_id;
    public String order_id;
    public String group_name;
    public float total;
    public float paid_amount;
    public float service_charge;
    public String unique_id = "";
    @Ignore
    public boolean selected;
    public boolean auto_service_charge_remove = false;

    public OrderSplit() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OrderSplit orderSplit = (OrderSplit) o;
        // Only the local key is compared; the server id, totals and selection state play no part
        // in equality.
        return this._id == orderSplit._id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this._id);
    }
}
