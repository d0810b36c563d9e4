/*
 * Room entity for a preparation location keyed by its string id, with the printer assigned to it.
 */
package com.garrotra.epos_2021.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PrepLocation {
    @NonNull
    @PrimaryKey
    public String id = "";
    public String name;
    public String printer_id;
    public String printer_name;
    public boolean cash_draw;
}
