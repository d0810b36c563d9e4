/*
 * Lists the open orders of one table, read from the local database by the `table_id` argument, as
 * one text line each, and opens the order screen for the order tapped. The tapped order goes to
 * NewOrderActivity as Gson JSON and is started from the hosting activity, so the
 * Constants.CODE_REFRESH result returns to that activity and not to this fragment. The listener,
 * if one was set, then gets the same order.
 */
package com.garrotra.epos_2021.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.activities.NewOrderActivity;
import com.garrotra.epos_2021.interfaces.DialogDismissListener;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.utils.Constants;

import java.util.List;
import java.util.Locale;

// The open orders of a table; the chosen one opens in the order screen
public class MultipleTableOrderDialog extends DialogFragment {
    private DialogDismissListener dialogDismissListener;

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The query runs while the dialog is built; a table with no open orders gives an empty
        // list and a dialog with no items.
        List<Order> orders = MyApp.getInstance().appDatabase.orderDao().openOrdersOfTable(requireArguments().getString("table_id"));
        String[] labels = new String[orders.size()];
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            // Locale.UK fixes the decimal point, so a total of 12.5 shows as 12.50 whatever the
            // device language.
            labels[i] = String.format(Locale.UK, "%s  %s guests  %.2f  %s", order.table_number, order.no_guest, order.total, order.order_status);
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Orders on this table")
                .setItems(labels, (dialog, which) -> {
                    Order order = orders.get(which);
                    requireActivity().startActivityForResult(new Intent(requireActivity(), NewOrderActivity.class)
                            .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss(order);
                    }
                })
                .create();
    }
}
