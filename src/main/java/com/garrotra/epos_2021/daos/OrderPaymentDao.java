/*
 * Room access to order payments, found by id or by txn_id; when several rows share a txn_id, Room
 * returns only the first.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garrotra.epos_2021.models.OrderPayment;

@Dao
public interface OrderPaymentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(OrderPayment payment);

    @Update
    void update(OrderPayment payment);

    @Query("SELECT * FROM OrderPayment WHERE id=:id")
    OrderPayment view(String id);

    @Query("SELECT * FROM OrderPayment WHERE txn_id=:txnId")
    OrderPayment viewByTransactionId(String txnId);
}
