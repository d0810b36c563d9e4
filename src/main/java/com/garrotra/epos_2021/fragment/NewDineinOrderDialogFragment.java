/*
 * Shows a numeric field for the guest count of the table passed as Gson JSON in the `table`
 * argument and, once it is filled, creates a dine-in order for that table. createOrder inserts the
 * order into the local database, then marks the table as taking an order, links it to the new
 * order and saves it, and then emits both the order and the table on the socket. The new order
 * goes to the listener, if set, before the dialog closes.
 */
package com.garrotra.epos_2021.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.interfaces.DialogDismissListener;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.models.TableStatus;
import com.garrotra.epos_2021.utils.Constants;

import java.util.UUID;

// Asks the guests of a vacant table, stores a new dine-in order for it and answers that order
public class NewDineinOrderDialogFragment extends DialogFragment {
    private DialogDismissListener dialogDismissListener;
    private EditText etGuests;

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Table table = new Gson().fromJson(requireArguments().getString("table"), Table.class);
        etGuests = new EditText(requireActivity());
        etGuests.setInputType(InputType.TYPE_CLASS_NUMBER);
        etGuests.setHint("Number of guests");
        // The positive button gets a null listener here and its real handler is set in the show
        // listener below, so a tap does not close the dialog by itself.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle("New order for " + table.number)
                .setView(etGuests)
                .setPositiveButton("Start order", null)
                .setNegativeButton("Cancel", null)
                .create();
        // Kept open while the guests are missing
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String guests = etGuests.getText().toString().trim();
            // Only emptiness is checked: the number input type keeps out everything but digits, so
            // an entry of 0 passes, and the count is stored as the typed string.
            if (Validators.isNullOrEmpty(guests)) {
                etGuests.setError("Please enter the number of guests");
                return;
            }
            Order order = createOrder(table, guests);
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(order);
            }
            dismiss();
        }));
        return dialog;
    }

    private Order createOrder(Table table, String guests) {
        MyApp myApp = MyApp.getInstance();
        // One timestamp serves created_at, updated_at and the table's last_order_created_at.
        String now = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), Constants.PHP_DATE_TIME_FORMAT_ZULU);
        TableStatus takingOrderStatus = myApp.findStatus("Taking Order");
        Order order = new Order();
        order.unique_id = UUID.randomUUID().toString();
        order.order_type_id = "1";
        order.order_type = "Dine In";
        order.table_id = table.id;
        order.table_number = table.number;
        order.no_guest = guests;
        order.order_status_id = "1";
        order.order_status = "Taking Order";
        order.created_at = now;
        order.updated_at = now;
        order.device_id = myApp.myPreferences.getRegisteredDevice().id;
        order.updater_id = myApp.myPreferences.getLoggedInUser().id;
        // The row id returned by the insert becomes _id, cast to int, so the table can point at
        // this local copy through _last_order_id.
        order._id = (int) myApp.appDatabase.orderDao().insert(order);

        table.status = takingOrderStatus.status;
        table.table_status_id = takingOrderStatus.id;
        // table_status is not stored by Room (@Ignore); set to null, it is left out of the table
        // JSON that Gson builds for the socket below.
        table.table_status = null;
        table.last_order_id = order.unique_id;
        table._last_order_id = order._id;
        table.last_order_created_at = now;
        table.updater_id = order.updater_id;
        myApp.appDatabase.tableDao().insert(table);

        // The order is emitted before the table, each as Gson JSON on its own topic.
        myApp.emitDataInSocket(new Gson().toJson(order), Constants.CREATE_ORDER_TOPIC, false);
        myApp.emitDataInSocket(new Gson().toJson(table), Constants.UPDATE_TABLE, false);
        return order;
    }
}
