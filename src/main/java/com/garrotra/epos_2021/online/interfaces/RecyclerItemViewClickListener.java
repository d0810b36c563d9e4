/*
 * Callback with the clicked view, its position and the item there.
 */
package com.garrotra.epos_2021.online.interfaces;

import android.view.View;

public interface RecyclerItemViewClickListener {
    void onItemClick(View view, int position, Object item);
}
