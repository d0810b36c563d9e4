/*
 * Operations on order splits, declared without Room annotations, so Room generates nothing for
 * this interface, and AppDatabase builds OrderSplitDao_Impl by hand. Several methods share a name
 * and are overloaded on an int or a String argument.
 */
package com.garrotra.epos_2021.daos;

import com.garrotra.epos_2021.models.OrderSplit;

import java.util.List;

public interface OrderSplitDao {
    long insert(OrderSplit orderSplit);

    void insertMultiple(List<OrderSplit> orderSplits);

    void delete(OrderSplit orderSplit);

    void update(OrderSplit orderSplit);

    void deleteAll(String orderId);

    void deleteAll(int orderId);

    void updateOrderId(int intOderId, String orderId);

    void updateTotalAmount(int orderId, int orderSplitId);

    void updatePaidAmount(int orderId);

    void updatePaidAmount(int orderId, int splitId);

    void updateServiceCharge(float serviceCharge, int orderSplitId);

    void updateAutoServiceChargeType(int orderSplitId);

    List<OrderSplit> list(int orderId);

    List<OrderSplit> list(String orderId);

    OrderSplit find(String orderId, String name);

    OrderSplit view(int split_id);

    OrderSplit view(String split_id);

    OrderSplit viewByUniqueId(String unique_id);

    void deleteOtherIdsButNotThis(int orderId, List<String> ids);
}
