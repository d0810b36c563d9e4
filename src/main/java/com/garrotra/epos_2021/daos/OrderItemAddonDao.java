/*
 * Room access to the add-ons of order items, keyed by _order_item_id, with two deletes that prune
 * an item's add-ons.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garrotra.epos_2021.models.OrderItemAddon;

import java.util.List;

@Dao
public interface OrderItemAddonDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(OrderItemAddon addon);

    @Update
    void update(OrderItemAddon addon);

    @Query("SELECT * FROM OrderItemAddon WHERE id=:id")
    OrderItemAddon view(String id);

    @Query("SELECT * FROM OrderItemAddon WHERE _order_item_id=:orderItemId")
    List<OrderItemAddon> list(int orderItemId);

    @Query("DELETE FROM OrderItemAddon WHERE _order_item_id=:orderItemId AND id IS NULL")
    void deleteIdWithNullValue(int orderItemId);

    /**
     * Rows with a NULL id survive a non-empty list, because NULL NOT IN (...) is never true, and
     * deleteIdWithNullValue removes those. An empty list deletes every add-on of the item.
     */
    @Query("DELETE FROM OrderItemAddon WHERE _order_item_id=:orderItemId AND id NOT IN(:ids)")
    void deleteOtherIdsButNotThis(int orderItemId, List<String> ids);
}
