/*
 * Room entity keyed by id; tables copy its id and status text.
 */
package com.garrotra.epos_2021.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class TableStatus {
    @NonNull
    @PrimaryKey
    public String id = "";
    public String status;
}
