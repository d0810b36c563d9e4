/*
 * Callback that receives a dialog's result as an untyped object on dismissal.
 */
package com.garrotra.epos_2021.interfaces;

public interface DialogDismissListener {
    void onDialogDismiss(Object response);
}
