/*
 * Room access to Customer rows: the REPLACE insert returns the new row id, and view looks a row up
 * by the integer _id or by the string id column.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garrotra.epos_2021.models.Customer;

@Dao
public interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Customer customer);

    @Update
    void update(Customer customer);

    @Query("SELECT * FROM Customer WHERE _id=:id")
    Customer view(int id);

    @Query("SELECT * FROM Customer WHERE id=:id")
    Customer view(String id);
}
