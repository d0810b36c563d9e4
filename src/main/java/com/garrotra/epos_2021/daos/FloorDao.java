/*
 * Stores and reads floors; list sorts by id as a number, so "10" comes after "9" rather than after
 * "1", and REPLACE overwrites rows whose keys already exist.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garrotra.epos_2021.models.Floor;

import java.util.List;

@Dao
public interface FloorDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<Floor> floors);

    @Query("SELECT * FROM Floor WHERE id=:id")
    Floor view(String id);

    @Query("SELECT * FROM Floor ORDER BY CAST(id AS INTEGER)")
    List<Floor> list();
}
