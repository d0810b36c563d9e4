/*
 * Callback receiving a tapped item's position, an action string and the item.
 */
package com.garrotra.epos_2021.interfaces;

public interface HomeActionClickListener {
    void onActionClick(int position, String action, Object item);
}
