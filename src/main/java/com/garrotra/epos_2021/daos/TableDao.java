/*
 * Room access to dining tables; the table name is quoted because TABLE is an SQL keyword.
 */
package com.garrotra.epos_2021.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garrotra.epos_2021.models.Table;

import java.util.List;

@Dao
public interface TableDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Table table);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<Table> tables);

    @Query("SELECT * FROM `Table` WHERE id=:id")
    Table view(String id);

    /**
     * A numeric sort on id, so table "10" follows "9".
     */
    @Query("SELECT * FROM `Table` WHERE floor_id=:floorId ORDER BY CAST(id AS INTEGER)")
    List<Table> list(String floorId);

    /**
     * Returns the tables whose merge_table_id points at the given table, an empty list when none
     * do.
     */
    @Query("SELECT * FROM `Table` WHERE merge_table_id=:tableId")
    List<Table> viewByMergedTableId(String tableId);
}
