/*
 * Room entity for one order line. _order_id and _order_split_id refer to local SQLite rows, id and
 * order_split_id to server ones; the addon and ingredient lists are @Ignore, so Room does not
 * store them with this row.
 */
package com.garrotra.epos_2021.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

@Entity
public class OrderItem {
    @PrimaryKey(autoGenerate = true)
    public int _id; // SQLite column Id
    public int _order_id;
    public int _order_split_id;
    public String id; // server id
    public String order_split_id;
    public String item_unique_id;
    public String product_id;
    public String name;
    public String preparation_location_id;
    public int quantity;
    public float price;
    public float total;
    public boolean sent_to_kitchen;
    public boolean is_delete;
    @Ignore
    public ArrayList<OrderItemAddon> order_item_addons;
    @Ignore
    public ArrayList<OrderItemIngredient> order_item_ingredients;
}
