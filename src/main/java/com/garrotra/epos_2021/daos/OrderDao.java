/*
 * Room queries over the Order table, quoted with backticks because ORDER is an SQL keyword. Rows
 * are found by the integer _id or by unique_id, and is_uploaded_on_server marks the orders still
 * at 0.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.garrotra.epos_2021.daos.relations.OrderWithItems;
import com.garrotra.epos_2021.models.Order;

import java.util.List;

@Dao
public interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Order order);

    @Update
    void update(Order order);

    @Query("SELECT * FROM `Order` WHERE _id=:id")
    Order view(int id);

    @Query("SELECT * FROM `Order` WHERE unique_id=:uniqueId")
    Order viewByUniqueId(String uniqueId);

    @Query("DELETE FROM `Order` WHERE unique_id=:uniqueId")
    void deleteByUniqueId(String uniqueId);

    /**
     * Sets the flag that notUploadedOrders and failedOrder look for as 0.
     */
    @Query("UPDATE `Order` SET is_uploaded_on_server=1 WHERE unique_id=:uniqueId")
    void updateIsUploadedOnServer(String uniqueId);

    @Query("SELECT COUNT(*) FROM `Order` WHERE is_uploaded_on_server=0")
    int failedOrder();

    @Query("SELECT * FROM `Order` WHERE is_uploaded_on_server=0")
    List<Order> notUploadedOrders();

    /**
     * Sums the totals of the order's items not marked deleted; IFNULL makes an order with no such
     * items return 0 instead of null.
     */
    @Query("SELECT IFNULL(SUM(total),0) FROM OrderItem WHERE _order_id=:orderId AND is_delete=0")
    float getItemSubTotal(int orderId);

    /**
     * Open orders have a status that is neither '5' nor '10'; a null status becomes '' and so
     * counts as open. Highest _id first, so the newest saved order is returned.
     */
    @Query("SELECT * FROM `Order` WHERE table_id=:tableId AND IFNULL(order_status_id,'') NOT IN ('5','10') ORDER BY _id DESC LIMIT 1")
    Order findLastOrderOfTable(String tableId);

    @Query("SELECT * FROM `Order` WHERE table_id=:tableId AND IFNULL(order_status_id,'') NOT IN ('5','10') ORDER BY _id DESC LIMIT 2")
    List<Order> findLast2OrderOfTable(String tableId);

    @Query("SELECT * FROM `Order` WHERE table_id=:tableId AND IFNULL(order_status_id,'') NOT IN ('5','10') ORDER BY _id DESC")
    List<Order> openOrdersOfTable(String tableId);

    @Query("SELECT * FROM `Order` WHERE order_type_id=:orderTypeId AND is_archived=:isArchived ORDER BY _id DESC")
    List<Order> listByType(String orderTypeId, boolean isArchived);

    /**
     * Unlike listByType, sorts by created_at rather than by _id.
     */
    @Query("SELECT * FROM `Order` WHERE is_archived=:isArchived ORDER BY created_at DESC")
    List<Order> list(boolean isArchived);

    /**
     * Lets Room read the order and its related rows inside one transaction, so they match each
     * other.
     */
    @Transaction
    @Query("SELECT * FROM `Order` WHERE _id=:id")
    OrderWithItems orderWithItems(int id);
}
