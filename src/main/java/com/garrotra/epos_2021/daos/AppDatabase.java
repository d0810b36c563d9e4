/*
 * Room database over eleven entity tables: customers, orders with their items, add-ons,
 * ingredients, payments and splits, plus tables, floors, table statuses and preparation locations.
 * Room generates the body of each abstract DAO getter; the split DAO is the exception, built here
 * by hand over the same database. The schema is version 1, with no schema file exported.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.garrotra.epos_2021.models.Customer;
import com.garrotra.epos_2021.models.Floor;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;
import com.garrotra.epos_2021.models.OrderPayment;
import com.garrotra.epos_2021.models.OrderSplit;
import com.garrotra.epos_2021.models.PrepLocation;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.models.TableStatus;

@Database(entities = {Customer.class, Order.class, OrderItem.class, OrderItemAddon.class, OrderItemIngredient.class,
        OrderPayment.class, OrderSplit.class, Table.class, Floor.class, TableStatus.class, PrepLocation.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Cached so that repeated calls return one instance; orderSplitDao fills it lazily.
    private OrderSplitDao orderSplitDao;

    public abstract CustomerDao customerDao();

    public abstract OrderDao orderDao();

    public abstract OrderItemDao orderItemDao();

    public abstract OrderItemAddonDao orderItemAddonDao();

    public abstract OrderItemIngredientDao orderItemIngredientDao();

    public abstract OrderPaymentDao orderPaymentDao();

    public abstract TableDao tableDao();

    public abstract FloorDao floorDao();

    public abstract TableStatusDao tableStatusDao();

    public abstract PrepLocationDao prepLocationDao();

    // OrderSplitDao_Impl is kept by hand, so Room does not generate it
    public synchronized OrderSplitDao orderSplitDao() {
        // Because the method is synchronized, two threads calling at once still create only one
        // instance.
        if (orderSplitDao == null) {
            orderSplitDao = new OrderSplitDao_Impl(this);
        }
        return orderSplitDao;
    }
}
