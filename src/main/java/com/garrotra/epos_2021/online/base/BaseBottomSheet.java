/*
 * Base for bottom sheets: onViewCreated keeps the arguments in intentExtrasData and then calls
 * initViews, which subclasses override to find their views.
 */
package com.garrotra.epos_2021.online.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BaseBottomSheet extends BottomSheetDialogFragment {
    protected Bundle intentExtrasData = new Bundle();
    protected ImageView ivClose;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageIntents();
        initViews(view);
    }

    protected void manageIntents() {
        if (getArguments() != null) {
            // Without arguments intentExtrasData stays an empty Bundle, so reads from it never
            // meet null.
            intentExtrasData = getArguments();
        }
    }

    protected void initViews(View view) {
    }

    protected void setListeners() {
        // The close icon is wired only when a subclass has set ivClose and called this method.
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> dismiss());
        }
    }
}
