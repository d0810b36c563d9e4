package com.garrotra.epos_2021.models;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.Objects;

@Entity
public class Order {
    /**
     * Room fills _id on insert when it is 0, giving the local row key; the server's key is kept
     * separately in the string id.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id; // SQLite column Id
    public int _customer_id; // SQLite column Id
    public String id; // server id
    public String comment;
    public String created_at;
    public String updated_at;
    public String customer_id;
    public String customer_name;
    public String delivery_date;
    public String device_id;
    public String split_type;
    public int split_count;
    public String order_action_id;
    public String order_status;
    public String order_status_id;
    public String order_type;
    public String order_type_id;
    public String preparation_location_id;
    public String table_id;
    public String table_number;
    /**
     * Amounts are floats, so sums carry binary rounding: 0.1f + 0.2f, for example, is not exactly
     * 0.3f.
     */
    public float sub_total;
    public float gratuity;
    public float service_charge;
    public float delivery_charge;
    public float discount;
    public float tax;
    public float total;
    public float total_paid;
    public String updater_id;
    public String no_guest;
    public boolean is_archived;
    public int print_id;
    /**
     * These start as false and empty strings rather than null, so a new order can be saved and
     * compared before anything sets them.
     */
    public boolean is_uploaded_on_server = false;
    public String unique_id = "";
    public String socket_type = "";
    /**
     * Excluded from the table, so these UI flags come back false whenever an order is loaded from
     * Room.
     */
    @Ignore
    public boolean selected;
    @Ignore
    public boolean expanded;
    public String delivery_collection_time_slot = "";
    public boolean is_delivery_collection_ask = false;
    /**
     * Not stored as columns: after a load these stay null until code attaches the related objects.
     */
    @Ignore
    public Customer customer;
    @Ignore
    public ArrayList<Product> product_items;
    @Ignore
    public ArrayList<OrderItem> order_items;
    @Ignore
    public ArrayList<OrderSplit> order_splits;
    @Ignore
    public ArrayList<OrderPayment> order_payments;
    @Ignore
    public Table table;
    public String display_order_id = "";
    public float due_amount;
    public boolean is_auto_service_charge_remove = false;
    public float percentage_service_charge;
    public String service_charge_type;
    public boolean is_table_swap ;

    /**
     * No-argument constructor that Room can use; every field keeps its declared default.
     */
    public Order() {
    }

    /**
     * Requires the exact same class, then compares _id alone; since _id is 0 before insert, any
     * two unsaved orders are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Order order = (Order) o;
        return this._id == order._id;
    }

    /**
     * Matches equals by hashing _id only, so an order added to a HashSet before insert is not
     * found there after Room assigns its id.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this._id);
    }

    @Override
    public String toString() {
        return "Order{" +
                "_id=" + _id +
                ", _customer_id=" + _customer_id +
                ", id='" + id + '\'' +
                ", comment='" + comment + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", customer_name='" + customer_name + '\'' +
                ", delivery_date='" + delivery_date + '\'' +
                ", device_id='" + device_id + '\'' +
                ", split_type='" + split_type + '\'' +
                ", split_count=" + split_count +
                ", order_action_id='" + order_action_id + '\'' +
                ", order_status='" + order_status + '\'' +
                ", order_status_id='" + order_status_id + '\'' +
                ", order_type='" + order_type + '\'' +
                ", order_type_id='" + order_type_id + '\'' +
                ", preparation_location_id='" + preparation_location_id + '\'' +
                ", table_id='" + table_id + '\'' +
                ", table_number='" + table_number + '\'' +
                ", sub_total=" + sub_total +
                ", gratuity=" + gratuity +
                ", service_charge=" + service_charge +
                ", delivery_charge=" + delivery_charge +
                ", discount=" + discount +
                ", tax=" + tax +
                ", total=" + total +
                ", total_paid=" + total_paid +
                ", updater_id='" + updater_id + '\'' +
                ", no_guest='" + no_guest + '\'' +
                ", is_archived=" + is_archived +
                ", print_id=" + print_id +
                ", selected=" + selected +
                ", expanded=" + expanded +
                ", customer=" + customer +
                ", product_items=" + product_items +
                ", order_items=" + order_items +
                ", order_splits=" + order_splits +
                ", order_payments=" + order_payments +
                ", is_uploaded_on_server=" + is_uploaded_on_server +
                ", unique_id='" + unique_id + '\'' +
                ", due_amount='" + due_amount + '\'' +
                ", percentage_service_charge='" + percentage_service_charge + '\'' +
                ", service_charge_type='" + service_charge_type + '\'' +
                '}';
    }
}
