/*
 * Room access to order items, mostly the per-order lists used for printing. Every list query
 * leaves out items marked deleted, and each comes in a pair: misc items, whose product_id is null
 * or empty, and product items, whose product_id is set.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garrotra.epos_2021.models.OrderItem;

import java.util.List;

// Misc items are those without a product; the kitchen variants leave out items already sent to the kitchen
@Dao
public interface OrderItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(OrderItem orderItem);

    @Update
    void update(OrderItem orderItem);

    @Query("SELECT * FROM OrderItem WHERE item_unique_id=:uniqueId")
    OrderItem viewByUniqueId(String uniqueId);

    /**
     * Computed in SQL from the stored quantity and price. Example: quantity 2, price 4.50, add-ons
     * 1.00 and ingredients 0.50 give 10.50.
     */
    @Query("UPDATE OrderItem SET total=quantity*price+:addonTotal+:ingredientTotal WHERE _id=:id")
    void updateOrderItemTotal(int id, float addonTotal, float ingredientTotal);

    /**
     * A null prepLocationId matches no rows, since = NULL is never true in SQL.
     */
    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND is_delete=0 AND IFNULL(product_id,'')='' AND preparation_location_id=:prepLocationId")
    List<OrderItem> orderItemsForPrepLocations(int orderId, String prepLocationId);

    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND is_delete=0 AND IFNULL(product_id,'')!='' AND preparation_location_id=:prepLocationId")
    List<OrderItem> orderItemProductForPrepLocations(int orderId, String prepLocationId);

    /**
     * Same as the pair above, but only items whose sent_to_kitchen is still 0.
     */
    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND is_delete=0 AND IFNULL(product_id,'')='' AND preparation_location_id=:prepLocationId AND sent_to_kitchen=0")
    List<OrderItem> orderItemsForPrepLocationsKitchen(int orderId, String prepLocationId);

    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND is_delete=0 AND IFNULL(product_id,'')!='' AND preparation_location_id=:prepLocationId AND sent_to_kitchen=0")
    List<OrderItem> orderItemProductForPrepLocationsKitchen(int orderId, String prepLocationId);

    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND is_delete=0 AND IFNULL(product_id,'')=''")
    List<OrderItem> orderItemsMiscForPrint(int orderId);

    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND is_delete=0 AND IFNULL(product_id,'')!=''")
    List<OrderItem> orderItemProductForPrint(int orderId);

    /**
     * These overloads also restrict the items to one split through _order_split_id.
     */
    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND _order_split_id=:splitId AND is_delete=0 AND IFNULL(product_id,'')=''")
    List<OrderItem> orderItemsMiscForPrint(int orderId, int splitId);

    @Query("SELECT * FROM OrderItem WHERE _order_id=:orderId AND _order_split_id=:splitId AND is_delete=0 AND IFNULL(product_id,'')!=''")
    List<OrderItem> orderItemProductForPrint(int orderId, int splitId);
}
