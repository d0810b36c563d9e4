/*
 * Room entity for an addon of an order line; _order_item_id refers to that line's local SQLite
 * _id.
 */
package com.garrotra.epos_2021.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OrderItemAddon {
    @PrimaryKey(autoGenerate = true)
    public int _id; // SQLite column Id
    public int _order_item_id;
    public String id; // server id
    public String name;
    public int quantity;
    public float price;
    public float total;
}
