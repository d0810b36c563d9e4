/*
 * One order item with its add-ons and ingredients, which Room loads by matching their
 * _order_item_id to the item's _id; it serves as the item type inside OrderWithItems.
 */
package com.garrotra.epos_2021.daos.relations;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;

import java.util.List;

public class OrderItemWithAddonsIngredients {
    @Embedded
    public OrderItem orderItem;

    @Relation(parentColumn = "_id", entityColumn = "_order_item_id")
    public List<OrderItemAddon> orderItemAddons;

    @Relation(parentColumn = "_id", entityColumn = "_order_item_id")
    public List<OrderItemIngredient> orderItemIngredients;
}
