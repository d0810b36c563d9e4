/*
 * Room entity for a floor keyed by its string id; its tables are @Ignore, held in memory only.
 */
package com.garrotra.epos_2021.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

@Entity
public class Floor {
    @NonNull
    @PrimaryKey
    public String id = "";
    public String name;
    @Ignore
    public ArrayList<Table> tables;
}
