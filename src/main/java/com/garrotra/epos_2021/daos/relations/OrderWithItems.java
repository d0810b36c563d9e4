/*
 * An order with its items, payments and splits, each loaded where _order_id equals the order's
 * _id.
 */
package com.garrotra.epos_2021.daos.relations;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderPayment;
import com.garrotra.epos_2021.models.OrderSplit;

import java.util.List;

public class OrderWithItems {
    @Embedded
    public Order order;

    /**
     * entity names the table to read, since the list type is the wrapper that also pulls in each
     * item's add-ons and ingredients.
     */
    @Relation(parentColumn = "_id", entityColumn = "_order_id", entity = OrderItem.class)
    public List<OrderItemWithAddonsIngredients> orderItems;

    @Relation(parentColumn = "_id", entityColumn = "_order_id")
    public List<OrderPayment> orderPayments;

    @Relation(parentColumn = "_id", entityColumn = "_order_id")
    public List<OrderSplit> orderSplits;
}
