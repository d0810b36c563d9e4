/*
 * Builds an alert dialog from the title, info and button texts in its arguments and passes the
 * chosen answer to the listener.
 */
package com.garrotra.epos_2021.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrotra.epos_2021.interfaces.DialogDismissListener;

// Answers "confirm" or "cancel"; a button given as null is not shown
public class ConfirmationDialogFragment extends DialogFragment {
    protected DialogDismissListener dialogDismissListener;

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so callers must always supply the
        // bundle.
        Bundle arguments = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("info"))
                .setPositiveButton(arguments.getString("positive_button"), (dialog, which) -> onPositive())
                .setNegativeButton(arguments.getString("negative_button"), (dialog, which) -> answer("cancel"))
                .create();
    }

    /**
     * Overridable, so a subclass can change what the positive button does before or instead of
     * answering.
     */
    protected void onPositive() {
        answer("confirm");
    }

    /**
     * With no listener the answer is dropped; closing the dialog without pressing a button sends
     * nothing.
     */
    protected void answer(String response) {
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(response);
        }
    }
}
