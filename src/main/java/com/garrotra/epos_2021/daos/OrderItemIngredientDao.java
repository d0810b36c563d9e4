/*
 * Room access to the ingredients of order items, linked by _order_item_id; the REPLACE insert
 * returns the row id.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garrotra.epos_2021.models.OrderItemIngredient;

import java.util.List;

@Dao
public interface OrderItemIngredientDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(OrderItemIngredient ingredient);

    @Update
    void update(OrderItemIngredient ingredient);

    @Query("SELECT * FROM OrderItemIngredient WHERE id=:id")
    OrderItemIngredient view(String id);

    @Query("SELECT * FROM OrderItemIngredient WHERE _order_item_id=:orderItemId")
    List<OrderItemIngredient> list(int orderItemId);

    /**
     * Removes every ingredient of the item at once, unlike the add-on DAO, which prunes by id.
     */
    @Query("DELETE FROM OrderItemIngredient WHERE _order_item_id=:orderItemId")
    void deleteAll(int orderItemId);
}
