/*
 * Frees a merged table: reads the tableId argument, rewrites the stored Room row as vacant and
 * unlocked with no merge link, broadcasts it over the socket, then posts it to the bulk status
 * endpoint. Only the server's reply decides whether the dialog answers.
 */
package com.garrotra.epos_2021.fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.models.TableStatus;
import com.garrotra.epos_2021.network.ApiEndPoints;
import com.garrotra.epos_2021.utils.Constants;
import com.garrotra.epos_2021.utils.ToastUtils;

import java.util.Collections;

// Shows which table a merged table is merged with; its positive button ("Vacant") frees the merged table and
// answers "confirm" once the server holds it, since the tables screen then reloads the floor from the server
public class MergeInfoDialogFragment extends ConfirmationDialogFragment {

    @Override
    protected void onPositive() {
        MyApp myApp = MyApp.getInstance();
        Table table = myApp.appDatabase.tableDao().view(requireArguments().getString("tableId"));
        // A table missing locally falls back to the base positive action with nothing changed.
        if (table == null) {
            super.onPositive();
            return;
        }
        TableStatus vacantStatus = myApp.findStatus("Vacant");
        table.status = vacantStatus.status;
        table.table_status_id = vacantStatus.id;
        table.locked = false;
        table.merge_table_id = null;
        // The logged-in user is recorded as the one who made this change.
        table.updater_id = myApp.myPreferences.getLoggedInUser().id;
        myApp.appDatabase.tableDao().insert(table);
        myApp.emitDataInSocket(new Gson().toJson(table), Constants.UPDATE_TABLE, false);
        // The local row and socket update are already done here; an error only shows a snackbar,
        // leaving them in place and the dialog unanswered.
        AndroidNetworking.post(ApiEndPoints.tables_status_bulk)
                .addBodyParameter("tables", new Gson().toJson(Collections.singletonList(table)))
                .build()
                .getAsObject(Table.class, new ParsedRequestListener<Table>() {
                    @Override
                    public void onResponse(Table response) {
                        answer("confirm");
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        ToastUtils.makeSnackToast(myApp.currentActivity, "The table was not freed on the server");
                    }
                });
    }
}
