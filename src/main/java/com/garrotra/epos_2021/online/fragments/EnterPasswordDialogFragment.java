/*
 * Shows a password field in an alert whose title, message and starting text come from the `title`,
 * `message` and `password` arguments. Ok hands the field's current text to the listener, if one is
 * set; Cancel closes with no call.
 */
package com.garrotra.epos_2021.online.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrotra.epos_2021.interfaces.DialogDismissListener;

// Asks a password and answers the text typed
public class EnterPasswordDialogFragment extends DialogFragment {
    private DialogDismissListener dialogDismissListener;

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        EditText etPassword = new EditText(requireActivity());
        // The password variation hides the typed characters.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // An absent `password` argument leaves the field empty, since setText treats null as no
        // text.
        etPassword.setText(arguments.getString("password"));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"))
                .setView(etPassword)
                .setPositiveButton("Ok", (dialog, which) -> {
                    if (dialogDismissListener != null) {
                        // The text is passed even when empty; any check belongs to the listener.
                        dialogDismissListener.onDialogDismiss(etPassword.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
