/*
 * Callback receiving a tapped item's position and the item itself.
 */
package com.garrotra.epos_2021.interfaces;

public interface ItemClickListener {
    void onItemClick(int position, Object item);
}
