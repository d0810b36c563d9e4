/*
 * Stores table statuses and finds one by id, or by its status text matched without regard to case,
 * so "abc" also finds "ABC".
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garrotra.epos_2021.models.TableStatus;

import java.util.List;

@Dao
public interface TableStatusDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<TableStatus> tableStatuses);

    @Query("SELECT * FROM TableStatus WHERE id=:id")
    TableStatus view(String id);

    @Query("SELECT * FROM TableStatus WHERE status=:status COLLATE NOCASE")
    TableStatus findByStatus(String status);
}
