/*
 * Shows the tables of one floor as a grid and lets staff open, serve, pay, cancel or complete the
 * dine-in order behind each table, then print bills and kitchen tickets for it. A refresh fetches
 * the floor from the server when online and in auto sync mode, writes its tables into the local
 * database, and then TablesAsyncTask reloads them into the shared tables list that TablesAdapter
 * draws. Table actions change local rows on background threads and publish them through
 * myApp.emitDataInSocket or a bulk HTTP call. Server orders fetched by unique id are merged
 * locally by OrderSaveAsyncTask or OrderSaveAsyncTask_, which then open NewOrderActivity or start
 * the two print tasks. Receivers registered in onResume and removed in onPause start refreshes
 * while the fragment is visible.
 */
package com.garrotra.epos_2021.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.imin.library.IminSDKManager;
import com.garrotra.R;
import com.garrotra.epos_2021.activities.NewOrderActivity;
import com.garrotra.epos_2021.adapters.TablesAdapter;
import com.garrotra.epos_2021.base.BaseFragment;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.comman.bluetoothprinter.BluetoothPrinter;
import com.garrotra.epos_2021.comman.printer.SunmiPrinter;
import com.garrotra.epos_2021.comman.printer.WifiPrinter;
import com.garrotra.epos_2021.comman.printer.ZoneRichPrinter;
import com.garrotra.epos_2021.daos.relations.OrderItemWithAddonsIngredients;
import com.garrotra.epos_2021.daos.relations.OrderWithItems;
import com.garrotra.epos_2021.models.ApiError;
import com.garrotra.epos_2021.models.Business;
import com.garrotra.epos_2021.models.Customer;
import com.garrotra.epos_2021.models.Floor;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;
import com.garrotra.epos_2021.models.OrderPayment;
import com.garrotra.epos_2021.models.OrderSplit;
import com.garrotra.epos_2021.models.PrepLocation;
import com.garrotra.epos_2021.models.PrintSetting;
import com.garrotra.epos_2021.models.PrintStructure;
import com.garrotra.epos_2021.models.Printer;
import com.garrotra.epos_2021.models.SiteSetting;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.models.TableStatus;
import com.garrotra.epos_2021.network.ApiEndPoints;
import com.garrotra.epos_2021.utils.Constants;
import com.garrotra.epos_2021.utils.LogUtils;
import com.garrotra.epos_2021.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Fields below are shared between the UI thread, plain background threads and AsyncTask callbacks;
 * in particular order, floor, printStructure and the print settings are written in one place and
 * read by the print tasks later, so a change to one writer affects every printed ticket.
 */
public class TablesFragment extends BaseFragment {

    /**
     * Chosen in loadSettings from the current order's order_type_id; only its value is used,
     * copied into footerHeading for every print call.
     */
    private SiteSetting footerOrderTypeSetting;
    /**
     * Its value is passed as the header text to every printer call; when the setting is missing,
     * null is passed instead.
     */
    private SiteSetting ticketHeaderSetting;
    /**
     * These payment title and type settings are kept only so that their values can be copied into
     * settingsMap under the same key names for the printers.
     */
    private SiteSetting cardPaymentSetting;
    private SiteSetting paidPaymentSetting;
    private SiteSetting unpaidPaymentSetting;
    private SiteSetting partialPaymentSetting;
    private SiteSetting cashPaymentSetting;
    /**
     * Written by TablesAsyncTask.doInBackground on a pool thread and read in its onPostExecute on
     * the UI thread; a null floor leaves the grid empty after a refresh.
     */
    private Floor floor;
    /**
     * Comes from the "floor_id" argument; it is appended to ApiEndPoints.floors for the server
     * fetch and also used as the key for the local floor and table queries.
     */
    private String floorId;
    /**
     * The same list instance is handed to TablesAdapter, so refreshes clear and refill it in place
     * instead of assigning a new list, which keeps the adapter pointing at live data.
     */
    private ArrayList<Table> tables = new ArrayList<>();
    private TablesAdapter tablesAdapter;
    private PrintStructure printStructure;
    private SiteSetting buzzerSetting;
    /**
     * Taken from the logged-in admin in initViews; its printers list is what
     * PrepLocationSenderAsync searches to find each preparation location's printer.
     */
    public Business selectedBusiness;

    /**
     * Resolved once, when the fragment object is constructed, so myApp must already be usable at
     * that point; its id and status text are both compared against and written into table rows.
     */
    TableStatus vacantStatus = myApp.findStatus("Vacant");
    /**
     * Read from the "from_theme2" argument with false as default and only passed on to
     * TablesAdapter.
     */
    private boolean fromTheme2;
    /**
     * When this equals "assignTable" and no order was passed in, tapping a table broadcasts that
     * table instead of opening an order.
     */
    private String assignTable;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Like vacantStatus, looked up at construction; a table whose status text matches it and that
     * has a merge_table_id shows merge info on tap.
     */
    public TableStatus mergedStatus = myApp.findStatus("Merged");
    /**
     * Holds only the most recent sync task, because executeTableSync replaces it each time; onStop
     * cancels just this one.
     */
    private TablesAsyncTask tablesAsyncTask;

    /**
     * Starts as the order passed in arguments, is replaced by the saved result in
     * OrderSaveAsyncTask_.onPostExecute, and is the order both print tasks read by its local _id.
     */
    private Order order;
    /**
     * Used by the serve action to mark a table as served both on screen and in the local database.
     */
    TableStatus servedStatus = myApp.findStatus("Served");

    /**
     * Copies site settings into the fields the print tasks read; it runs at the end of initViews
     * and uses whatever order is set at that moment to pick the footer. An exception stops it
     * where it happens, leaving the later fields at their previous values.
     */
    private void loadSettings() {
        try {
            buzzerSetting = myApp.findSetting("open_cash_drawer_after_send_to_kitchen");
            SiteSetting printTotalSetting = myApp.findSetting("kitchen_total_visible");

            SiteSetting footerASetting = myApp.findSetting("footer_a");
            SiteSetting footerBSetting = myApp.findSetting("footer_b");

            SiteSetting dateTimeInReceiptSetting = myApp.findSetting("date_time_in_receipt_printing");

            tableOrOrderIdSetting = myApp.findSetting("use_table_number_or_order_number");
            SiteSetting theme = myApp.findSetting("ticket_header_type");

            // "right" gives alignment 2 and "center" gives 1, compared without case; any other
            // value or a missing setting keeps the default 0. The two checks cannot both match, so
            // their order does not matter.
            if (theme != null && theme.value.equalsIgnoreCase("right"))
                headerAlignment = 2;

            if (theme != null && theme.value.equalsIgnoreCase("center"))
                headerAlignment = 1;

            ticketHeaderSetting = myApp.findSetting("ticket_header");

            if (footerASetting != null) {
                footerA = footerASetting.value;
            }

            if (footerBSetting != null) {
                footerB = footerBSetting.value;
            }

            // Maps order type to footer setting: "2" reads footer_takeaway, "3" footer_delivery,
            // "5" footer_waiting, "1" footer_dinein. Any other type, an empty type or a null order
            // leaves footerOrderTypeSetting as it was, which is null on the first call.
            if (order != null) {
                if (!Validators.isNullOrEmpty(order.order_type_id) &&
                        order.order_type_id.equalsIgnoreCase("2")) {
                    footerOrderTypeSetting = myApp.findSetting("footer_takeaway");
                } else if (!Validators.isNullOrEmpty(order.order_type_id) &&
                        order.order_type_id.equalsIgnoreCase("3")) {
                    footerOrderTypeSetting = myApp.findSetting("footer_delivery");
                } else if (!Validators.isNullOrEmpty(order.order_type_id) &&
                        order.order_type_id.equalsIgnoreCase("5")) {
                    footerOrderTypeSetting = myApp.findSetting("footer_waiting");
                } else if (!Validators.isNullOrEmpty(order.order_type_id) &&
                        order.order_type_id.equalsIgnoreCase("1")) {
                    footerOrderTypeSetting = myApp.findSetting("footer_dinein");
                }
            }

            // footerHeading is only overwritten when a footer setting was found; otherwise it
            // keeps its earlier value, null at first.
            if (footerOrderTypeSetting != null)
                footerHeading = footerOrderTypeSetting.value;

            if (dateTimeInReceiptSetting != null) {
                dateTimeModeInPrint = dateTimeInReceiptSetting.value;
            }

            // printTotalInPrint starts true and is only switched off here, for "no", "false" or
            // "0" in any case; any other value, for example "yes", leaves totals on, and nothing
            // in this method switches them back on.
            if (printTotalSetting != null) {
                if (printTotalSetting.value.equalsIgnoreCase("no") ||
                        printTotalSetting.value.equalsIgnoreCase("false") ||
                        printTotalSetting.value.equalsIgnoreCase("0")) {

                    printTotalInPrint = false;
                }
            }


            // "auto", "1" or "yes", compared without case, turn orderCompleteAuto on; a missing or
            // empty setting, or any other value, leaves it at false.
            SiteSetting orderCompleteModeSetting = myApp.findSetting("order_complete_mode");
            if (orderCompleteModeSetting != null && !Validators.isNullOrEmpty(orderCompleteModeSetting.value)) {
                if (orderCompleteModeSetting.value.equalsIgnoreCase("auto") ||
                        orderCompleteModeSetting.value.equalsIgnoreCase("1") ||
                        orderCompleteModeSetting.value.equalsIgnoreCase("yes")) {
                    orderCompleteAuto = true;
                }
            }

            paidPaymentSetting = myApp.findSetting("paid_payment_title");
            unpaidPaymentSetting = myApp.findSetting("unpaid_payment_title");
            partialPaymentSetting = myApp.findSetting("partial_payment_title");
            cardPaymentSetting = myApp.findSetting("card_payment_type");
            cashPaymentSetting = myApp.findSetting("cash_payment_type");
            // Keys match the setting names; a missing setting is stored as a null value, so
            // printers find the key but get null for it.
            settingsMap.put("paid_payment_title", paidPaymentSetting != null ? paidPaymentSetting.value : null);
            settingsMap.put("unpaid_payment_title", unpaidPaymentSetting != null ? unpaidPaymentSetting.value : null);
            settingsMap.put("partial_payment_title", partialPaymentSetting != null ? partialPaymentSetting.value : null);
            settingsMap.put("card_payment_type", cardPaymentSetting != null ? cardPaymentSetting.value : null);
            settingsMap.put("cash_payment_type", cashPaymentSetting != null ? cashPaymentSetting.value : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to true by "auto", "1" or "yes" in the order_complete_mode setting; it starts false for
     * each new fragment.
     */
    boolean orderCompleteAuto = false;
    /**
     * When true, OrderItemsPrintBlockAsync prints printableTotal in place of the order total; both
     * start at false and 0, and nothing shown here changes them.
     */
    boolean splitByPersonPrint = false;
    float printableTotal = 0f;

    /**
     * Starts one print job on the shared thread pool: with cookingStation true, kitchen tickets
     * per preparation location, where splitPrint chooses the kitchen query variants; otherwise a
     * bill for the whole order, with a null title whatever title holds. Both get a Callable that
     * returns null as their continuation. Without a default printer model name nothing prints and
     * a toast says so.
     */
    private void createBillPrint(String title, boolean cookingStation, boolean isTotalBill, boolean splitPrint, int orderId) {
        try {
            if (defaultPrinter == null || defaultPrinter.printer_model_name == null) {
                ToastUtils.makeLongToast(getActivity(), "No printer model found");
                return;
            }
            if (cookingStation) {
                // The thread pool executor lets this job run alongside other AsyncTasks instead of
                // waiting behind them on the serial default executor.
                new PrepLocationSenderAsync(title, orderId, splitPrint, () -> null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new OrderItemsPrintBlockAsync(null, orderId, () -> null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the arguments bundle: the "order" string is parsed with Gson, and a missing key gives
     * null because Gson returns null for null input. Malformed JSON throws JsonSyntaxException,
     * which is caught, so fromTheme2 is then not read and keeps false.
     */
    @Override
    protected void manageIntents() {
        super.manageIntents();
        try {
            if (getArguments() != null) {
                floorId = getArguments().getString("floor_id");
                assignTable = getArguments().getString("assignTable");
                order = new Gson().fromJson(getArguments().getString("order"), Order.class);
                fromTheme2 = getArguments().getBoolean("from_theme2", false);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_tables, container, false);
    }

    /**
     * initViews must come first: fetchFloorDetails turns on swipeRefreshLayout and setListener
     * attaches to it, and both are found there. Then, for the POS-80 family of models, the shared
     * wifi printer is connected to the default printer's IP ahead of any print.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            initViews(view);
            fetchFloorDetails();
            setListener();

            // Matching is a substring test on the lowercased model name; the same five patterns
            // are repeated in onDestroy and in both print tasks, so a new model must be added to
            // every copy.
            if (defaultPrinter != null &&
                    (defaultPrinter.printer_model_name.toLowerCase().contains("pos-80") ||
                            defaultPrinter.printer_model_name.toLowerCase().contains("pos 80") ||
                            defaultPrinter.printer_model_name.toLowerCase().contains("yoke4") ||
                            defaultPrinter.printer_model_name.toLowerCase().contains(Constants.KP80) ||
                            defaultPrinter.printer_model_name.toLowerCase().contains(Constants.KP_80))) {
                wifiPrinter.connect(defaultPrinter.ip);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Printer helpers created in initViews; wifiPrinter comes from WifiPrinter.getInstance, while
     * the others are new objects bound to this activity.
     */
    private ZoneRichPrinter zoneRichPrinter;
    private SunmiPrinter sunmiPrinter;
    public WifiPrinter wifiPrinter;
    public BluetoothPrinter bluetoothPrinter;
    /**
     * defaultPrinter is the saved default printer; forceFullyDefaultPrinter is what
     * getDefaultPrinter(true) returns, compared by IP in PrepLocationSenderAsync to skip a
     * preparation printer while defaultPrinter is null.
     */
    private Printer defaultPrinter;
    private Printer forceFullyDefaultPrinter;
    /**
     * Built once in initViews and shown while an order is fetched; the save tasks and the fetch
     * error handlers dismiss it.
     */
    private AlertDialog progressBarDialog;

    /**
     * Builds the printer helpers, reads the business printers, wires TablesAdapter with a tap
     * callback and an action callback, sizes the grid, then loads print settings. Everything sits
     * in one try, so an exception partway through skips the rest, including loadSettings.
     */
    private void initViews(View view) {
        try {
            SiteSetting themeSetting = myApp.findSetting("home_theme");
            defaultPrinter = myPreferences.getDefaultPrinter();
            forceFullyDefaultPrinter = myPreferences.getDefaultPrinter(true);
            zoneRichPrinter = new ZoneRichPrinter(getActivity());
            sunmiPrinter = new SunmiPrinter(getActivity());
            wifiPrinter = WifiPrinter.getInstance();
            bluetoothPrinter = new BluetoothPrinter(getActivity());
            if (myPreferences.getLoggedInAdmin() != null) {
                selectedBusiness = myPreferences.getLoggedInAdmin().selected_business;
            }
            // Replaces the empty default list with the selected business's printers;
            // selectedBusiness stays null when no admin is logged in.
            this.printers = selectedBusiness.printers;
            progressBarDialog = CommonFunctions.customProgressDialog(getActivity());
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutTables);
            RecyclerView rvItems = view.findViewById(R.id.rvItemsTables);
            // Theme is compared without case; isTheme3 is passed to the adapter and the same test
            // is repeated below to choose the column count.
            boolean isTheme3 = themeSetting != null && !Validators.isNullOrEmpty(themeSetting.value) &&
                    themeSetting.value.equalsIgnoreCase("theme3");

            // The tap callback checks in this order: merged table with a partner id, an order
            // passed in as argument, assign mode, then the default flow. Each case that shows a
            // dialog or opens an order returns, so only one of them runs per tap.
            tablesAdapter = new TablesAdapter(tables, fromTheme2, isTheme3, (position, o) -> {
                try {
                    Table table = (Table) o;
                    // Loads the partner table on the UI thread to build a message such as "T1
                    // Merged With T4"; a "confirm" response from the dialog refreshes the floor so
                    // any change made there appears.
                    if (table.status.equalsIgnoreCase(mergedStatus.status) &&
                            !Validators.isNullOrEmpty(table.merge_table_id)) {
                        Table table2 = appDatabase.tableDao().view(table.merge_table_id);
                        String info = table.number + " " + table.status + " With " + table2.number;
                        MergeInfoDialogFragment fragment = TablesFragment.this.getInstance(mergedStatus.status,
                                info, 2, "Vacant", "Okay", table.id);
                        fragment.setDialogDismissListener(response -> {
                            if (response instanceof String &&
                                    ((String) response).equalsIgnoreCase("confirm")) {
                                TablesFragment.this.fetchFloorDetails();
                            }
                        });
                        fragment.show(getChildFragmentManager(), "confirm");
                        return;
                    }
                    // With an order passed in, tapping that order's own table reopens it when the
                    // table is occupied and unlocked; this compares against the literal "Vacant",
                    // not vacantStatus.
                    if (order != null) {
                        if (order.table_id != null && order.table_id.equalsIgnoreCase(table.id) &&
                                !table.status.equalsIgnoreCase("Vacant") &&
                                !table.locked) {
                            order.table_id = table.id;
                            order.table_number = table.number;
                            startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                    .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
                        } else {
                            // Any other table: locked and occupied shows Busy, vacant offers a new
                            // dine-in order, and an occupied table with a server order id fetches
                            // that order with the "open" action.
                            if (table.locked && !table.status.equalsIgnoreCase("Vacant")) {
                                myApp.getInstanceConfirmationDialog("Busy", table.number + " is Busy right now", 2, "Okay", null)
                                        .show(getChildFragmentManager(), "confirm");
                                return;
                            }
                            if (table.status.equalsIgnoreCase("Vacant")) {
                                NewDineinOrderDialogFragment newDineinOrderDialogFragment = getInstanceNewDineinOrder(table);
                                newDineinOrderDialogFragment.show(getChildFragmentManager(), "new_order");
                                newDineinOrderDialogFragment.setDialogDismissListener(response -> {
                                    if (response instanceof Order) {
                                        startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                                .putExtra("order", new Gson().toJson(response)), Constants.CODE_REFRESH);
                                    }
                                });
                                return;
                            }
                            if (!Validators.isNullOrEmpty(table.last_order_id)) {
                                // The "open" action makes OrderSaveAsyncTask return the local copy
                                // when the fetched order has no items and then open it in
                                // NewOrderActivity.
                                fetchOrder(table.last_order_id, "open");
                                return;
                            }
                        }
                    } else if (assignTable != null && assignTable.equalsIgnoreCase("assignTable")) {
                        // Assign mode sends the whole table as JSON through myApp.notifyCart under
                        // the "assign_Table" action and does not navigate anywhere.
                        Intent assignTableIntent = new Intent("assign_Table");
                        assignTableIntent.putExtra("assignTable", new Gson().toJson(table));
                        myApp.notifyCart(getActivity(), assignTableIntent);
                    } else {
                        // Default flow: a vacant table opens the new dine-in dialog and, when it
                        // returns an Order, shows a confirmation snack and opens that order.
                        if (table.status.equalsIgnoreCase(vacantStatus.status)) {
                            NewDineinOrderDialogFragment newDineinOrderDialogFragment = getInstanceNewDineinOrder(table);
                            newDineinOrderDialogFragment.show(getChildFragmentManager(), "new_order");
                            newDineinOrderDialogFragment.setDialogDismissListener(response -> {
                                if (response instanceof Order) {
                                    ToastUtils.makeSnackToast(getActivity(), "Order Taken Successfully");
                                    startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                            .putExtra("order", new Gson().toJson(response)), Constants.CODE_REFRESH);
                                }
                            });
                            return;
                        }
                        // An unlocked occupied table opens its last order: the server id is
                        // preferred, then a positive local _last_order_id, and a table with
                        // neither gets the new-order dialog. Only the ids and order type "1" are
                        // put in the Order sent to NewOrderActivity.
                        if (!table.locked) {
                            Log.e("last_order_id", "isNullOrEmpty " + table.last_order_id + " _last " + table._last_order_id);
                            if (!Validators.isNullOrEmpty(table.last_order_id)) {
                                // Kept in the fragment field so fetchOrder's error path can open
                                // the local copy by _id in manual sync mode.
                                _last_order_id = table._last_order_id;
                                Order order = new Order();
                                order.id = table.last_order_id;
                                order._id = table._last_order_id;
                                order.order_type_id = "1";
                                startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                        .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);

                            } else if (table._last_order_id > 0) {
                                Order order = new Order();
                                order._id = table._last_order_id;
                                order.order_type_id = "1";
                                startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                        .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
                            } else {
                                NewDineinOrderDialogFragment newDineinOrderDialogFragment = getInstanceNewDineinOrder(table);
                                newDineinOrderDialogFragment.show(getChildFragmentManager(), "new_order");
                                newDineinOrderDialogFragment.setDialogDismissListener(response -> {
                                    if (response instanceof Order) {
                                        startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                                .putExtra("order", new Gson().toJson(response)), Constants.CODE_REFRESH);
                                    }
                                });
                            }
                        } else {
                            // Locked tables that are not vacant only show the Busy dialog.
                            myApp.getInstanceConfirmationDialog("Busy", table.number + " is Busy right now", 2, "Okay", null)
                                    .show(getChildFragmentManager(), "confirm");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, (position, action, o) -> {
                try {
                    Table table = (Table) o;
                    String unique_id = table.last_order_id;
                    int _last_order_id = table._last_order_id;

                    if (table.locked) {
                        myApp.getInstanceConfirmationDialog("Busy", table.number + " is Busy right now", 2, "Okay", null)
                                .show(getChildFragmentManager(), "confirm");
                        return;
                    }

                    switch (action) {
                        // Serve updates the row on screen at once, then writes the order and table
                        // in the background. Both id branches look the order up by the local
                        // _last_order_id, so a table with neither id only gets the "No order
                        // found" snack.
                        case "serve_order":
                            table.table_status_id = servedStatus.id;
                            table.status = servedStatus.status;
                            table.table_status = servedStatus;
                            table.locked = false;
                            tablesAdapter.notifyItemChanged(position);
                            if (!Validators.isNullOrEmpty(unique_id)) {
                                fetchOfflineOrderAndAction(_last_order_id, action);
                            } else if (_last_order_id > 0) {
                                fetchOfflineOrderAndAction(_last_order_id, action);
                            } else {
                                ToastUtils.makeSnackToast(getActivity(), "No order found");
                            }
                            break;
                        // Cancel asks for confirmation first; on "confirm" the table is reset to
                        // vacant in memory, the order is rejected through
                        // fetchOfflineOrderAndAction, or, with no order, freeOldTable stores the
                        // vacant row and broadcasts it. Tables merged into this one are freed as
                        // well.
                        case "cancel_order":
                            ConfirmationDialogFragment confirmationDialogFragment = myApp.getInstanceConfirmationDialog("Cancel order", "Are you sure you want to cancel this order?", 2, "Confim", "Cancel");
                            confirmationDialogFragment.show(getChildFragmentManager(), "cancel_order_menu");
                            confirmationDialogFragment.setDialogDismissListener(response -> {
                                if (response instanceof String &&
                                        ((String) response).equalsIgnoreCase("confirm")) {
                                    table.table_status_id = vacantStatus.id;
                                    table.status = vacantStatus.status;
                                    table.last_order_created_at = null;
                                    table.last_order_id = null;
                                    table._last_order_id = 0;
                                    table.table_status = vacantStatus;
                                    Log.e("SocketService", "actionactionaction " + unique_id);
                                    if (!Validators.isNullOrEmpty(unique_id)) {
                                        fetchOfflineOrderAndAction(_last_order_id, action);
                                    } else if (_last_order_id > 0) {
                                        fetchOfflineOrderAndAction(_last_order_id, action);
                                    } else {
                                        freeOldTable(table.id);
                                    }
                                    tablesAdapter.notifyItemChanged(position);
                                    changeMergedTableStatus(table.id);
                                }
                            });
                            break;
                        // Pay changes nothing locally; fetchOfflineOrderAndAction opens
                        // NewOrderActivity with destination "pay_bill".
                        case "pay_order":
                            if (!Validators.isNullOrEmpty(unique_id)) {
                                fetchOfflineOrderAndAction(_last_order_id, action);
                            } else if (_last_order_id > 0) {
                                fetchOfflineOrderAndAction(_last_order_id, action);
                            } else {
                                ToastUtils.makeSnackToast(getActivity(), "No order found");
                            }
                            break;
                        // Complete does what confirmed cancel does, but without asking and also
                        // unlocking the table; the order is marked completed instead of rejected.
                        case "complete_order":
                            table.table_status_id = vacantStatus.id;
                            table.status = vacantStatus.status;
                            table.last_order_created_at = null;
                            table.locked = false;
                            table.last_order_id = null;
                            table._last_order_id = 0;
                            table.table_status = vacantStatus;
                            if (!Validators.isNullOrEmpty(unique_id)) {
                                fetchOfflineOrderAndAction(_last_order_id, action);
                            } else if (_last_order_id > 0) {
                                fetchOfflineOrderAndAction(_last_order_id, action);
                            } else {
                                freeOldTable(table.id);
                            }
                            tablesAdapter.notifyItemChanged(position);
                            changeMergedTableStatus(table.id);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Column count by width in pixels: theme3 starts at 6, goes to 7 above 2000 and back
            // to 4 at 1200 or less, so 2400 gives 7 and 1080 gives 4. Other themes start at 4 with
            // one more above 1600 and another above 2000, so 2160 gives 6, unless the iMin device
            // flag forces 4.
            int colCouint = 4;
            if (themeSetting != null && !Validators.isNullOrEmpty(themeSetting.value) && themeSetting.value.equalsIgnoreCase("theme3")) {
                colCouint = 6;
                if (myApp.screenWidth > 2000)
                    colCouint += 1;

                if (myApp.screenWidth <= 1200)
                    colCouint = 4;
            } else {
                colCouint = 4;
                if (myApp.screenWidth > 1600)
                    colCouint += 1;

                if (myApp.screenWidth > 2000)
                    colCouint += 1;

                if (myApp.isAddIMinDevice)
                    colCouint = 4;
            }
            rvItems.setLayoutManager(new GridLayoutManager(getActivity(), colCouint));
            rvItems.setAdapter(tablesAdapter);

            // Runs after the adapter is built so that everything before it has succeeded; an
            // exception above skips it and the print fields keep their defaults.
            loadSettings();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread: every table whose merge id points at id is reset to vacant, unlocked,
     * unmerged and stamped with the current user, then written locally. All of them then go to the
     * server in one bulk request with the list as a JSON "tables" parameter; an empty list sends
     * nothing.
     */
    private void changeMergedTableStatus(String id) {
        new Thread(() -> {
            List<Table> merged = appDatabase.tableDao().viewByMergedTableId(id);
            for (Table m : merged) {
                m.status = vacantStatus.status;
                m.table_status_id = vacantStatus.id;
                m.locked = false;
                m.merge_table_id = "";
                m.updater_id = myPreferences.getLoggedInUser().id;
                appDatabase.tableDao().insert(m);
            }
            if (!merged.isEmpty()) {
                AndroidNetworking.post(ApiEndPoints.tables_status_bulk)
                        .addBodyParameter("tables", new Gson().toJson(merged))
                        .build()
                        .getAsObject(Table.class, new ParsedRequestListener() {
                            // The bulk response is not used; the local rows were already written
                            // before the request was sent.
                            @Override
                            public void onResponse(Object response) {
                            }

                            @Override
                            public void onError(ANError anError) {
                                anError.printStackTrace();
                                // Only a 400 reply is decoded as ApiError and logged; other error
                                // codes are just printed.
                                if (anError.getErrorCode() == 400) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    LogUtils.e("TABLE::", apiError.getMessage());
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Pull-to-refresh goes through the same path as the first load, including the server fetch.
     */
    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(this::fetchFloorDetails);
    }

    /**
     * Turns the spinner on, then off the UI thread chooses the source: offline or in manual sync
     * mode it reloads local tables only; otherwise it fetches the floor and hands it to
     * executeTableSync, with a fetch error falling back to a local reload. The spinner is turned
     * off by TablesAsyncTask.onPostExecute.
     */
    public void fetchFloorDetails() {
        try {
            swipeRefreshLayout.setRefreshing(true);
            new Thread(() -> {
                if (!myApp.isConnected(getActivity())) {
                    executeTableSync(null);
                    return;
                }
                if ("manual".equalsIgnoreCase(myApp.myPreferences.getOrderSyncMode())) {
                    executeTableSync(null);
                    return;
                }
                AndroidNetworking.get(ApiEndPoints.floors + floorId)
                        .build().getAsObject(Floor.class, new ParsedRequestListener<Floor>() {
                    @Override
                    public void onResponse(Floor response) {
                        Log.e("Response", ":" + new Gson().toJson(response));
                        try {
                            executeTableSync(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        try {
                            executeTableSync(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new task per call, because an AsyncTask can only run once; with a floor it is passed as
     * the single argument so its tables get stored, and with null no argument is passed so
     * doInBackground only reads.
     */
    private void executeTableSync(Floor resposne) {
        tablesAsyncTask = new TablesAsyncTask();
        if (resposne != null)
            tablesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resposne);
        else
            tablesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On a new thread, loads the local order by _id and stops when it is missing, has no table, or
     * is not dine-in type "1". Then it applies the action to the order and its table, stores the
     * table, and for status changes stores the order and publishes ORDER_STATUS_UPDATE on the
     * socket.
     */
    private void fetchOfflineOrderAndAction(int orderId, String action) {
        try {
            new Thread(() -> {
                try {
                    Order order = appDatabase.orderDao().view(orderId);
                    if (order == null) return;
                    if (order.table_id == null || !order.order_type_id.equalsIgnoreCase("1")) return;


                    Table table = appDatabase.tableDao().view(order.table_id);

                    table.updater_id = myPreferences.getLoggedInUser().id;
                    boolean sendForUpdate = false;

                    if (action != null) {
                        // Complete sets status "5" / "Order Completed", stamps updated_at in the
                        // PHP Zulu format, clears the table's last order fields and frees tables
                        // merged into it.
                        if (action.equalsIgnoreCase("complete_order")) {
                            sendForUpdate = true;
                            order.order_status_id = "5";
                            order.order_status = "Order Completed";
                            order.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(),
                                    Constants.PHP_DATE_TIME_FORMAT_ZULU);
                            table.table_status_id = vacantStatus.id;
                            table.status = vacantStatus.status;
                            table.last_order_created_at = null;
                            table._last_order_id = 0;
                            table.last_order_id = null;
                            changeMergedTableStatus(table.id);
                        } else if (action.equalsIgnoreCase("pay_order")) {
                            // Pay only opens the payment screen; sendForUpdate stays false so
                            // neither the order nor a socket event is written.
                            startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                    .putExtra("order", new Gson().toJson(order))
                                    .putExtra("destination", "pay_bill"), Constants.CODE_REFRESH);
                            sendForUpdate = false;
                        } else if (action.equalsIgnoreCase("cancel_order")) {
                            // Cancel sets status "10" / "Order Rejected" and frees the table like
                            // complete, merged partners included.
                            sendForUpdate = true;
                            order.order_status_id = "10";
                            order.order_status = "Order Rejected";
                            order.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(),
                                    Constants.PHP_DATE_TIME_FORMAT_ZULU);
                            table.table_status_id = vacantStatus.id;
                            table.status = vacantStatus.status;
                            table.last_order_created_at = null;
                            table._last_order_id = 0;
                            table.last_order_id = null;
                            changeMergedTableStatus(table.id);
                        } else if (action.equalsIgnoreCase("serve_order")) {
                            // Serve sets action "1" and status "3" / "Order Served" and marks the
                            // table served; the table keeps its last order ids so the order can
                            // still be reached from it.
                            sendForUpdate = true;
                            order.order_action_id = "1";
                            order.order_status_id = "3";
                            order.order_status = "Order Served";
                            order.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(),
                                    Constants.PHP_DATE_TIME_FORMAT_ZULU);
                            table.table_status_id = servedStatus.id;
                            table.status = servedStatus.status;
                        } else {
                            sendForUpdate = false;
                            startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                    .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
                        }
                    }
                    // The table row is written in every case, even for pay or a null action, so at
                    // least updater_id is recorded.
                    appDatabase.tableDao().insert(table);
                    Log.e("orderUpdated", "orderUpdated " + sendForUpdate);
                    if (sendForUpdate) {
                        appDatabase.orderDao().update(order);

                        // The payload holds status, status id and unique id as fields; "table" is
                        // put as a JSON string, so receivers get it as a quoted string, not a
                        // nested object.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("order_status", order.order_status);
                        jsonObject.put("order_status_id", order.order_status_id);
                        jsonObject.put("unique_id", order.unique_id);
                        jsonObject.put("table", new Gson().toJson(table));
                        myApp.emitDataInSocket(jsonObject.toString(),
                                Constants.ORDER_STATUS_UPDATE, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog and fetches the order by server unique id on a new thread. On
     * success the action adjusts its status (pay and "open" change nothing) and OrderSaveAsyncTask
     * merges and routes it; its onPostExecute dismisses the dialog.
     */
    private void fetchOrder(String unique_id, String action) {
        try {
            progressBarDialog.show();
            new Thread(() -> {
                AndroidNetworking.get(ApiEndPoints.orders + unique_id)
                        .build().getAsObject(Order.class, new ParsedRequestListener<Order>() {
                    @Override
                    public void onResponse(Order response) {
                        try {
                            if (action != null) {
                                if (action.equalsIgnoreCase("complete_order")) {
                                    response.order_status_id = "5";
                                    response.order_status = "Order Completed";
                                } else if (action.equalsIgnoreCase("pay_order")) {

                                } else if (action.equalsIgnoreCase("cancel_order")) {
                                    response.order_status_id = "10";
                                    response.order_status = "Order Rejected";
                                } else if (action.equalsIgnoreCase("serve_order")) {
                                    response.order_action_id = "1";
                                    response.order_status_id = "3";
                                    response.order_status = "Order Served";
                                }
                            }
                            new OrderSaveAsyncTask(action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        try {
                            anError.printStackTrace();
                            progressBarDialog.dismiss();

                            if (_last_order_id > 0 && "manual".equalsIgnoreCase(myApp.myPreferences.getOrderSyncMode())) {
                                Order order = new Order();
                                order._id = _last_order_id;
                                order.order_type_id = "1";

                                startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                                        .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Local id of the last order of the most recently tapped unlocked table; 0 means none. Read
     * only by fetchOrder's error fallback.
     */
    int _last_order_id = 0;

    /**
     * Only dine-in orders, where order_type_id equals "1" exactly (case matters here), change a
     * table. On a new thread the table is unlocked and given the status; when that status text
     * matches vacant, the last order fields are cleared too. The row is stored and published on
     * UPDATE_TABLE.
     */
    private void changeTableStatus(Order order, String status_id, String status) {
        try {
            if (!order.order_type_id.equals("1"))
                return;
            new Thread(() -> {
                Table table = appDatabase.tableDao().view(order.table_id);
                if (table == null) return;
                table.locked = false;
                table.status = status;
                table.table_status_id = status_id;
                // Example: cancel or complete pass vacant, so the ids are cleared; serve passes
                // served, so the table still points at its order.
                if (table.status.equalsIgnoreCase(vacantStatus.status)) {
                    table.last_order_id = null;
                    table._last_order_id = 0;
                    table.last_order_created_at = null;
                }
                table.updater_id = myPreferences.getLoggedInUser().id;
                LogUtils.e("Updating table to " + table.status + " Table: " + new Gson().toJson(table));
                appDatabase.tableDao().insert(table);
                myApp.emitDataInSocket(new Gson().toJson(table),
                        Constants.UPDATE_TABLE, false);
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets a table with no order to vacant, stores it and publishes it on UPDATE_TABLE. The
     * surrounding try only covers starting the thread; errors inside the thread are not caught
     * here.
     */
    private void freeOldTable(String tableId) {
        try {
            LogUtils.e("TABLE::Freeing old table start");
            new Thread(() -> {
                Table oldTable = appDatabase.tableDao().view(tableId);
                oldTable.locked = false;
                oldTable.table_status_id = vacantStatus.id;
                oldTable.status = vacantStatus.status;
                oldTable.last_order_id = null;
                oldTable._last_order_id = 0;
                oldTable.last_order_created_at = null;
                oldTable.updater_id = myPreferences.getLoggedInUser().id;
                appDatabase.tableDao().insert(oldTable);
                myApp.emitDataInSocket(new Gson().toJson(oldTable),
                        Constants.UPDATE_TABLE, false);
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is refreshed here; returning from NewOrderActivity resumes the fragment and onResume
     * reloads the tables.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reacts only when "result" is true; the spinner state serves as an in-progress flag, so a
     * refresh that is already running is not started again.
     */
    BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("result", false)) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                    fetchFloorDetails();
                }
            }
        }
    };

    /**
     * Print configuration read by both print tasks; the footers and date mode stay null when their
     * settings are missing.
     */
    private ArrayList<Printer> printers = new ArrayList<>();
    private String footerA, footerB, footerHeading;
    private String dateTimeModeInPrint;
    /**
     * 0 is the default header alignment, 1 center and 2 right, set from ticket_header_type.
     */
    private int headerAlignment = 0;
    private boolean printTotalInPrint = true;
    private SiteSetting tableOrOrderIdSetting;
    /**
     * Payment titles and types passed to every printer call that takes a settings map; filled by
     * loadSettings.
     */
    private HashMap<String, String> settingsMap = new HashMap<>();
    /**
     * Read from preferences when the fragment is constructed; the print tasks search it by name
     * for "Bill" and "Prep Ticket".
     */
    private List<PrintSetting> printSettings = myApp.myPreferences.getPrintSetting();

    /**
     * Handles only intents with "refresh" true. An order notification with print on, in auto sync
     * mode and not in remote device mode, refreshes the grid and also fetches and prints that
     * order; otherwise a "tables" notification refreshes, unless a refresh is already showing.
     */
    BroadcastReceiver newOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getBooleanExtra("refresh", false)) {
                    if (!myApp.myPreferences.getRemoteDeviceEnableStatus() &&
                            intent.hasExtra("notification_section") &&
                            intent.getStringExtra("notification_section").equalsIgnoreCase("orders") &&
                            intent.hasExtra("print") && intent.getBooleanExtra("print", false) &&
                            "auto".equalsIgnoreCase(myPreferences.getOrderSyncMode())) {
                        if (!swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                        fetchFloorDetails();
                        // The local order id is read with 0 as default, turned into a string for
                        // the orders endpoint and parsed back to an int by OrderSaveAsyncTask_ to
                        // print that order; the "update" action makes it print without opening a
                        // screen.
                        int dbOrderId = intent.getIntExtra("order_id_", 0);
                        if (intent.hasExtra("print") && intent.getBooleanExtra("print", false) &&
                                "auto".equalsIgnoreCase(myPreferences.getOrderSyncMode()))
                            fetchOrderUpdate(String.valueOf(dbOrderId), "update");
                    } else {
                        if (swipeRefreshLayout.isRefreshing()) {
                            return;
                        }
                        if(intent.hasExtra("notification_section") &&
                                intent.getStringExtra("notification_section").equalsIgnoreCase("tables")) {
                            if (!swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            fetchFloorDetails();
                        }else if(intent.hasExtra("     ") &&
                                intent.getStringExtra("notification_section").equalsIgnoreCase("orders")) {

                            if (!swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            fetchFloorDetails();
                            int dbOrderId = intent.getIntExtra("order_id_", 0);
                            if (intent.hasExtra("print") && intent.getBooleanExtra("print", false) &&
                                    "auto".equalsIgnoreCase(myPreferences.getOrderSyncMode()))
                                fetchOrderUpdate(String.valueOf(dbOrderId), "update");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts true and is only ever set to true in this class, so onResume reloads the local tables
     * each time.
     */
    private boolean refreshOnResume = true;
    /**
     * Socket table updates only trigger a local reload, with no server call and no spinner, and
     * are ignored once the fragment is detached, because the reload needs the activity.
     */
    BroadcastReceiver socketTableUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isAdded() || getActivity() == null) {
                return;
            }
            executeTableSync(null);
        }
    };

    /**
     * Reloads local tables before registering receivers, so the grid shows current rows at once
     * after NewOrderActivity closes; the receivers stay registered until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            executeTableSync(null);
        }


        registerBroadcast();
    }

    /**
     * Maps SOCKET_TABLE_UPDATE, EPOS_NEW_ORDER and EPOS_ORDER_UPDATE to their receivers through
     * the local broadcast manager, so only broadcasts from inside this app arrive.
     */
    private void registerBroadcast() {
        if (getActivity() != null && socketTableUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(socketTableUpdateReceiver, new IntentFilter(Constants.SOCKET_TABLE_UPDATE));
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(newOrderReceiver, new IntentFilter(Constants.EPOS_NEW_ORDER));
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(orderUpdateReceiver, new IntentFilter(Constants.EPOS_ORDER_UPDATE));

        }
    }

    /**
     * Each receiver is removed on its own, so one null receiver does not keep the others
     * registered.
     */
    private void unregisterBroadcast() {
        if (getActivity() != null && orderUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(orderUpdateReceiver);
        }

        if (getActivity() != null && newOrderReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(newOrderReceiver);
        }

        if (getActivity() != null && socketTableUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(socketTableUpdateReceiver);
        }
    }

    /**
     * cancel(true) also interrupts the running thread; a cancelled AsyncTask does not run
     * onPostExecute, so the list keeps its previous contents.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (tablesAsyncTask != null) {
            tablesAsyncTask.cancel(true);
        }
    }

    /**
     * Uses the same model list as onViewCreated: a default printer with an IP disconnects the
     * shared wifi printer, one without an IP closes the Bluetooth connection if one is open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (defaultPrinter != null &&
                    (defaultPrinter.printer_model_name.toLowerCase().contains("pos-80") ||
                            defaultPrinter.printer_model_name.toLowerCase().contains("pos 80") ||
                            defaultPrinter.printer_model_name.toLowerCase().contains("yoke4") ||
                            defaultPrinter.printer_model_name.toLowerCase().contains(Constants.KP80) ||
                            defaultPrinter.printer_model_name.toLowerCase().contains(Constants.KP_80))) {
                if (defaultPrinter.ip != null && !defaultPrinter.ip.equalsIgnoreCase("")) {
                    wifiPrinter.disconnect();
                } else {
                    disconnectBTPrinter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is torn down with the view so its timer and handler stop posting into a view
     * that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAdapter();
    }

    /**
     * Closes only when a printer is connected; errors are printed and ignored.
     */
    private void disconnectBTPrinter() {
        try {
            if (bluetoothPrinter != null && bluetoothPrinter.getConnectedPrinter() != null) {
                bluetoothPrinter.closeBTPrinter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering here pairs with registering in onResume, so broadcasts are only handled while
     * the fragment is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcast();
    }

    /**
     * Like fetchOrder, but the dialog is shown only when not already showing, and
     * OrderSaveAsyncTask_ is used, which also parses unique_id into the int order id to print.
     * Example: "42" fetches orders + "42" and later prints local order 42.
     */
    private void fetchOrderUpdate(String unique_id, String action) {
        try {
            if (progressBarDialog != null && !progressBarDialog.isShowing()) {
                progressBarDialog.show();
            }
            new Thread(() -> {
                AndroidNetworking.get(ApiEndPoints.orders + unique_id)
                        .build().getAsObject(Order.class, new ParsedRequestListener<Order>() {
                    @Override
                    public void onResponse(Order response) {
                        try {
                            if (action != null) {
                                if (action.equalsIgnoreCase("complete_order")) {
                                    response.order_status_id = "5";
                                    response.order_status = "Order Completed";
                                } else if (action.equalsIgnoreCase("pay_order")) {

                                } else if (action.equalsIgnoreCase("cancel_order")) {
                                    response.order_status_id = "10";
                                    response.order_status = "Order Rejected";
                                } else if (action.equalsIgnoreCase("serve_order")) {
                                    response.order_action_id = "1";
                                    response.order_status_id = "3";
                                    response.order_status = "Order Served";
                                }
                            }
                            // A unique_id that is not a number throws NumberFormatException in
                            // this constructor; the surrounding catch prints it and the order is
                            // not saved.
                            new OrderSaveAsyncTask_(action, unique_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        try {
                            progressBarDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the floor's tables from the local database into the grid, first storing the server
     * floor's tables if one was passed. myApp.lockThread is held for the whole background step and
     * released in finally, including on exceptions.
     */
    private class TablesAsyncTask extends AsyncTask<Floor, String, String> {
        boolean autoMode = false;

        @Override
        protected String doInBackground(Floor... floors) {
            myApp.lockThread();
            try {
                // In auto mode the last order total and creation time stay as stored with the
                // table; in manual mode they are taken from the local order.
                autoMode = myPreferences.getOrderSyncMode().equalsIgnoreCase("auto");
                if (floors.length > 0) {
                    Floor floor = floors[0];
                    if (floor != null) {
                        // Stored before the local read below so the grid reflects the server copy.
                        appDatabase.tableDao().insertMultiple(floor.tables);
                    }
                }

                // The floor comes from the local database even when a server floor was passed; if
                // it is missing, floor stays null and the grid ends up empty.
                floor = appDatabase.floorDao().view(floorId);
                if (floor != null) {
                    floor.tables = (ArrayList<Table>) appDatabase.tableDao().list(floorId);
                    if (floor.tables == null) {

                    } else {
                        for (Table table : floor.tables) {
                            // One query per table for its latest local order; only a found order
                            // changes _last_order_id, so the value read from the row stays
                            // otherwise.
                            Order order = appDatabase.orderDao().findLastOrderOfTable(table.id);
                            if (order != null) {
                                table._last_order_id = order._id;
                                if (!autoMode) {
                                    table.last_order_total = order.total;
                                    table.last_order_created_at = order.created_at;
                                }
                            }

                            // A table without a status id keeps whatever table_status it had and
                            // is only logged.
                            if (!Validators.isNullOrEmpty(table.table_status_id)) {
                                TableStatus tableStatus = appDatabase.tableStatusDao().view(table.table_status_id);
                                table.table_status = tableStatus;
                            } else {
                                LogUtils.e("Tabe status id null che");
                            }
                        }
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                myApp.releaseThread();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread; the list is cleared even when floor is null, so a missing
            // floor shows an empty grid, not stale tables.
            refreshOnResume = true;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (tables != null) {
                tables.clear();
            }

            if (floor != null && floor.tables != null && tables != null) {
                tables.addAll(floor.tables);
            }

            if (tablesAdapter != null) {
                tablesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges a server order into the local database like OrderSaveAsyncTask, but has no shortcut
     * for empty orders and prints instead of opening a screen. Its result becomes the fragment's
     * order, which the print tasks then read.
     */
    private class OrderSaveAsyncTask_ extends AsyncTask<Order, Order, Order> {
        int orderId;
        String action;

        public OrderSaveAsyncTask_(String action, String currentOrder_id_client_created) {
            this.action = action;
            this.orderId = Integer.parseInt(currentOrder_id_client_created);
        }

        @Override
        protected Order doInBackground(Order... params) {
            myApp.lockThread();
            try {
                Order incomingOrder = params[0];

                // Matching by unique_id decides whether the order row is inserted or updated.
                Order exsistingOrder = appDatabase.orderDao().viewByUniqueId(incomingOrder.unique_id);
                // Cancellation is checked only once, right after the first lookup.
                if (isCancelled()) {
                    return null;
                }

                // Customer matched by server customer_id; a found row is written back as it is and
                // its local id used, otherwise the incoming customer is inserted and the new row
                // id used.
                Customer customer = appDatabase.customerDao().view(incomingOrder.customer_id);
                int _customer_id;
                if (customer != null) {
                    appDatabase.customerDao().update(customer);
                    _customer_id = customer._id;
                } else {
                    customer = incomingOrder.customer;
                    _customer_id = (int) appDatabase.customerDao().insert(incomingOrder.customer);
                }

                // Links the order to the local customer id and copies the customer's name onto the
                // order.
                incomingOrder._customer_id = _customer_id;
                if (incomingOrder.customer != null) incomingOrder.customer._id = _customer_id;
                incomingOrder.customer_name = customer.name;

                int _order_id = 0;
                // On update the existing local _id is copied in so the update writes the existing
                // row.
                if (exsistingOrder == null) {
                    _order_id = (int) appDatabase.orderDao().insert(incomingOrder);
                } else {
                    incomingOrder._id = exsistingOrder._id;
                    _order_id = exsistingOrder._id;
                    appDatabase.orderDao().update(incomingOrder);
                }

                incomingOrder._id = _order_id;
                ArrayList<String> oldExisingSplitIds = new ArrayList<>();

                // Splits are stored before payments and items because both look up their split's
                // local _id by the split's server id.
                if (incomingOrder.order_splits != null) {
                    for (OrderSplit orderSplit : incomingOrder.order_splits) {
                        oldExisingSplitIds.add(orderSplit.id);
                        orderSplit._order_id = _order_id;

                        OrderSplit exisitingSplit = appDatabase.orderSplitDao()
                                .viewByUniqueId(orderSplit.unique_id);

                        int _splitId = 0;
                        if (exisitingSplit == null) {
                            _splitId = (int) appDatabase.orderSplitDao().insert(orderSplit);
                        } else {
                            _splitId = exisitingSplit._id;
                            orderSplit._id = exisitingSplit._id;
                            appDatabase.orderSplitDao().update(orderSplit);
                        }
                        orderSplit._id = _splitId;
                    }
                }

                ArrayList<String> oldExisingPaymentIds = new ArrayList<>();
                if (incomingOrder.order_payments != null) {
                    // Payments are matched by server id, then by txn_id; either way the final
                    // update writes the incoming values, including the split link resolved after
                    // the row id is known.
                    for (OrderPayment orderPayment : incomingOrder.order_payments) {
                        oldExisingPaymentIds.add(orderPayment.id);
                        orderPayment._order_id = _order_id;

                        OrderPayment exisiting = appDatabase.orderPaymentDao()
                                .view(orderPayment.id);

                        if (exisiting == null && !Validators.isNullOrEmpty(orderPayment.txn_id)) {
                            exisiting = appDatabase.orderPaymentDao().viewByTransactionId(orderPayment.txn_id);
                        }
                        if (exisiting == null) {
                            orderPayment._id = (int) appDatabase.orderPaymentDao().insert(orderPayment);
                        } else {
                            orderPayment._id = exisiting._id;
                        }

                        if (!Validators.isNullOrEmpty(orderPayment.order_split_id)) {
                            OrderSplit existingSplit2 = appDatabase.orderSplitDao().view(orderPayment.order_split_id);
                            if (existingSplit2 != null) {
                                orderPayment._order_split_id = existingSplit2._id;
                            }
                        }

                        appDatabase.orderPaymentDao().update(orderPayment);
                    }
                }

                if (incomingOrder.order_items != null) {
                    // Items are matched by item_unique_id and inserted or updated; the resulting
                    // local id keys the addon and ingredient rows below.
                    for (OrderItem emmitedOrderItem : incomingOrder.order_items) {
                        emmitedOrderItem._order_id = _order_id;

                        OrderItem existingOrderItem = myApp.appDatabase.orderItemDao()
                                .viewByUniqueId(emmitedOrderItem.item_unique_id);

                        if (!Validators.isNullOrEmpty(emmitedOrderItem.order_split_id)) {
                            OrderSplit existingSplit = appDatabase.orderSplitDao().view(emmitedOrderItem.order_split_id);
                            if (existingSplit != null) {
                                emmitedOrderItem._order_split_id = existingSplit._id;
                            }
                        }

                        int _orderItemId;
                        if (existingOrderItem == null) {
                            _orderItemId = (int) appDatabase.orderItemDao().insert(emmitedOrderItem);
                        } else {
                            _orderItemId = existingOrderItem._id;
                            emmitedOrderItem._id = existingOrderItem._id;
                            appDatabase.orderItemDao().update(emmitedOrderItem);
                        }

                        // Addon totals are quantity times price per addon, summed per unit of the
                        // item; addons are upserted by server id, then deleteOtherIdsButNotThis
                        // runs with the id list, which is empty when the item has no addons.
                        ArrayList<String> oldExistingAddonIds = new ArrayList<>();
                        float salePriceAddon = 0f;
                        float priceIngredients = 0f;
                        if (emmitedOrderItem.order_item_addons != null) {
                            for (OrderItemAddon addon : emmitedOrderItem.order_item_addons) {
                                oldExistingAddonIds.add(addon.id);
                                addon._order_item_id = _orderItemId;
                                addon.total = addon.quantity * addon.price;
                                salePriceAddon += addon.total;

                                OrderItemAddon existingAddon = appDatabase.orderItemAddonDao().view(addon.id);

                                if (existingAddon == null) {
                                    addon._id = (int) appDatabase.orderItemAddonDao().insert(addon);
                                } else {
                                    addon._id = existingAddon._id;
                                    appDatabase.orderItemAddonDao().update(addon);
                                }
                            }
                        }
                        appDatabase.orderItemAddonDao().deleteOtherIdsButNotThis(_orderItemId, oldExistingAddonIds);

                        // When the item carries an ingredient list, all its stored ingredients are
                        // deleted before the incoming ones are written; a null list leaves the
                        // stored ones alone.
                        if (emmitedOrderItem.order_item_ingredients != null) {
                            appDatabase.orderItemIngredientDao().deleteAll(_orderItemId);
                            for (OrderItemIngredient ingredient : emmitedOrderItem.order_item_ingredients) {
                                ingredient._order_item_id = _orderItemId;
                                ingredient.total = ingredient.quantity * ingredient.price;
                                priceIngredients += ingredient.total;

                                OrderItemIngredient exitingIngredient = appDatabase.orderItemIngredientDao()
                                        .view(ingredient.id);

                                if (exitingIngredient == null) {
                                    ingredient._id = (int) appDatabase.orderItemIngredientDao().insert(ingredient);
                                } else {
                                    ingredient._id = exitingIngredient._id;
                                    appDatabase.orderItemIngredientDao().update(ingredient);
                                }
                            }
                        }

                        // Per-unit sums are multiplied by the item quantity: addons 2×0.50 and
                        // 1×1.00 give 2.00, and quantity 3 stores 6.00.
                        priceIngredients *= emmitedOrderItem.quantity;
                        salePriceAddon *= emmitedOrderItem.quantity;
                        myApp.appDatabase.orderItemDao().updateOrderItemTotal(_orderItemId, salePriceAddon, priceIngredients);
                    }
                }

                // Reads the order back with its relations so callers get local ids on every nested
                // row; the casts require the relation lists to be ArrayList instances.
                Order reFetchedOrder;
                OrderWithItems orderWithItems = myApp.appDatabase.orderDao().orderWithItems(incomingOrder._id);
                reFetchedOrder = orderWithItems.order;
                reFetchedOrder.order_payments = (ArrayList<OrderPayment>) orderWithItems.orderPayments;
                reFetchedOrder.order_splits = (ArrayList<OrderSplit>) orderWithItems.orderSplits;
                reFetchedOrder.order_items = new ArrayList<>();
                reFetchedOrder.customer = myApp.appDatabase.customerDao().view(reFetchedOrder._customer_id);

                for (OrderItemWithAddonsIngredients one : orderWithItems.orderItems) {
                    OrderItem orderItem = one.orderItem;
                    orderItem.order_item_addons = (ArrayList<OrderItemAddon>) one.orderItemAddons;
                    orderItem.order_item_ingredients = (ArrayList<OrderItemIngredient>) one.orderItemIngredients;
                    reFetchedOrder.order_items.add(orderItem);
                }
                return reFetchedOrder;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                myApp.releaseThread();
            }
            return null;
        }

        /**
         * Closes the dialog; null means saving failed and only a snack is shown. Otherwise the
         * saved order becomes the fragment's order, and unless remote device mode is on, kitchen
         * tickets and then the bill are started for orderId.
         */
        @Override
        protected void onPostExecute(Order order) {
            super.onPostExecute(TablesFragment.this.order);
            progressBarDialog.dismiss();
            refreshOnResume = true;
            if (order == null) {
                ToastUtils.makeSnackToast(getActivity(), "The order could not be saved");
                return;
            }
            TablesFragment.this.order = order;
            if (!myApp.myPreferences.getRemoteDeviceEnableStatus()) {
                createBillPrint("", true, false, false, orderId);
                createBillPrint("", false, true, false, orderId);
            }
        }
    }

    /**
     * Merges a server order into the local database and then routes by action: opening it, paying
     * it, or changing the table for cancel, complete or serve. Orders without items take a short
     * path that does not rewrite items, payments or splits.
     */
    private class OrderSaveAsyncTask extends AsyncTask<Order, Order, Order> {

        String action;

        public OrderSaveAsyncTask(String action) {
            this.action = action;
        }

        @Override
        protected Order doInBackground(Order... params) {
            myApp.lockThread();
            try {
                Order incomingOrder = params[0];

                Order exsistingOrder = appDatabase.orderDao().viewByUniqueId(incomingOrder.unique_id);
                if (isCancelled()) {
                    return null;
                }

                // With no items, "open" returns the stored copy after clearing its
                // is_uploaded_on_server flag, or null when none is stored; other actions update
                // the stored order header and return the incoming order.
                if (incomingOrder.order_items == null || incomingOrder.order_items.size() == 0) {
                    if (action != null && action.equalsIgnoreCase("open")) {
                        if (exsistingOrder != null && exsistingOrder._id != 0) {
                            exsistingOrder.is_uploaded_on_server = false;
                            appDatabase.orderDao().update(exsistingOrder);
                        }
                        return exsistingOrder;
                    }

                    if (exsistingOrder != null && exsistingOrder._id != 0) {
                        incomingOrder._id = exsistingOrder._id;
                        appDatabase.orderDao().update(incomingOrder);
                    }
                    return incomingOrder;
                }

                // Same customer, order, split, payment and item merge as OrderSaveAsyncTask_; a
                // change to one copy needs the same change in the other.
                Customer customer = appDatabase.customerDao().view(incomingOrder.customer_id);
                int _customer_id;
                if (customer != null) {
                    appDatabase.customerDao().update(customer);
                    _customer_id = customer._id;
                } else {
                    customer = incomingOrder.customer;
                    _customer_id = (int) appDatabase.customerDao().insert(incomingOrder.customer);
                }

                incomingOrder._customer_id = _customer_id;
                if (incomingOrder.customer != null) incomingOrder.customer._id = _customer_id;
                incomingOrder.customer_name = customer.name;

                int _order_id = 0;
                if (exsistingOrder == null) {
                    _order_id = (int) appDatabase.orderDao().insert(incomingOrder);
                } else {
                    incomingOrder._id = exsistingOrder._id;
                    _order_id = exsistingOrder._id;
                    appDatabase.orderDao().update(incomingOrder);
                }

                incomingOrder._id = _order_id;
                ArrayList<String> oldExisingSplitIds = new ArrayList<>();

                if (incomingOrder.order_splits != null) {
                    for (OrderSplit orderSplit : incomingOrder.order_splits) {
                        oldExisingSplitIds.add(orderSplit.id);
                        orderSplit._order_id = _order_id;

                        OrderSplit exisitingSplit = appDatabase.orderSplitDao()
                                .viewByUniqueId(orderSplit.unique_id);

                        int _splitId = 0;
                        if (exisitingSplit == null) {
                            _splitId = (int) appDatabase.orderSplitDao().insert(orderSplit);
                        } else {
                            _splitId = exisitingSplit._id;
                            orderSplit._id = exisitingSplit._id;
                            appDatabase.orderSplitDao().update(orderSplit);
                        }
                        orderSplit._id = _splitId;
                    }
                }

                ArrayList<String> oldExisingPaymentIds = new ArrayList<>();
                if (incomingOrder.order_payments != null) {
                    for (OrderPayment orderPayment : incomingOrder.order_payments) {
                        oldExisingPaymentIds.add(orderPayment.id);
                        orderPayment._order_id = _order_id;

                        OrderPayment exisiting = appDatabase.orderPaymentDao()
                                .view(orderPayment.id);

                        if (exisiting == null && !Validators.isNullOrEmpty(orderPayment.txn_id)) {
                            exisiting = appDatabase.orderPaymentDao().viewByTransactionId(orderPayment.txn_id);
                        }
                        if (exisiting == null) {
                            orderPayment._id = (int) appDatabase.orderPaymentDao().insert(orderPayment);
                        } else {
                            orderPayment._id = exisiting._id;
                        }

                        if (!Validators.isNullOrEmpty(orderPayment.order_split_id)) {
                            OrderSplit existingSplit2 = appDatabase.orderSplitDao().view(orderPayment.order_split_id);
                            if (existingSplit2 != null) {
                                orderPayment._order_split_id = existingSplit2._id;
                            }
                        }

                        appDatabase.orderPaymentDao().update(orderPayment);
                    }
                }

                if (incomingOrder.order_items != null) {
                    for (OrderItem emmitedOrderItem : incomingOrder.order_items) {
                        emmitedOrderItem._order_id = _order_id;

                        OrderItem existingOrderItem = myApp.appDatabase.orderItemDao()
                                .viewByUniqueId(emmitedOrderItem.item_unique_id);

                        if (!Validators.isNullOrEmpty(emmitedOrderItem.order_split_id)) {
                            OrderSplit existingSplit = appDatabase.orderSplitDao().view(emmitedOrderItem.order_split_id);
                            if (existingSplit != null) {
                                emmitedOrderItem._order_split_id = existingSplit._id;
                            }
                        }

                        int _orderItemId;
                        if (existingOrderItem == null) {
                            _orderItemId = (int) appDatabase.orderItemDao().insert(emmitedOrderItem);
                        } else {
                            _orderItemId = existingOrderItem._id;
                            emmitedOrderItem._id = existingOrderItem._id;
                            appDatabase.orderItemDao().update(emmitedOrderItem);
                        }

                        ArrayList<String> oldExistingAddonIds = new ArrayList<>();
                        float salePriceAddon = 0f;
                        float priceIngredients = 0f;
                        if (emmitedOrderItem.order_item_addons != null) {
                            for (OrderItemAddon addon : emmitedOrderItem.order_item_addons) {
                                oldExistingAddonIds.add(addon.id);
                                addon._order_item_id = _orderItemId;
                                addon.total = addon.quantity * addon.price;
                                salePriceAddon += addon.total;

                                OrderItemAddon existingAddon = appDatabase.orderItemAddonDao().view(addon.id);

                                if (existingAddon == null) {
                                    addon._id = (int) appDatabase.orderItemAddonDao().insert(addon);
                                } else {
                                    addon._id = existingAddon._id;
                                    appDatabase.orderItemAddonDao().update(addon);
                                }
                            }
                        }
                        appDatabase.orderItemAddonDao().deleteOtherIdsButNotThis(_orderItemId, oldExistingAddonIds);

                        if (emmitedOrderItem.order_item_ingredients != null) {
                            appDatabase.orderItemIngredientDao().deleteAll(_orderItemId);
                            for (OrderItemIngredient ingredient : emmitedOrderItem.order_item_ingredients) {
                                ingredient._order_item_id = _orderItemId;
                                ingredient.total = ingredient.quantity * ingredient.price;
                                priceIngredients += ingredient.total;

                                OrderItemIngredient exitingIngredient = appDatabase.orderItemIngredientDao()
                                        .view(ingredient.id);

                                if (exitingIngredient == null) {
                                    ingredient._id = (int) appDatabase.orderItemIngredientDao().insert(ingredient);
                                } else {
                                    ingredient._id = exitingIngredient._id;
                                    appDatabase.orderItemIngredientDao().update(ingredient);
                                }
                            }
                        }

                        // Example: ingredients 1×0.30 and 2×0.10 give 0.50 per unit; quantity 4
                        // stores 2.00.
                        priceIngredients *= emmitedOrderItem.quantity;
                        salePriceAddon *= emmitedOrderItem.quantity;
                        myApp.appDatabase.orderItemDao().updateOrderItemTotal(_orderItemId, salePriceAddon, priceIngredients);
                    }
                }

                Order reFetchedOrder;
                OrderWithItems orderWithItems = myApp.appDatabase.orderDao().orderWithItems(incomingOrder._id);
                reFetchedOrder = orderWithItems.order;
                reFetchedOrder.order_payments = (ArrayList<OrderPayment>) orderWithItems.orderPayments;
                reFetchedOrder.order_splits = (ArrayList<OrderSplit>) orderWithItems.orderSplits;
                reFetchedOrder.order_items = new ArrayList<>();
                reFetchedOrder.customer = myApp.appDatabase.customerDao().view(reFetchedOrder._customer_id);

                for (OrderItemWithAddonsIngredients one : orderWithItems.orderItems) {
                    OrderItem orderItem = one.orderItem;
                    orderItem.order_item_addons = (ArrayList<OrderItemAddon>) one.orderItemAddons;
                    orderItem.order_item_ingredients = (ArrayList<OrderItemIngredient>) one.orderItemIngredients;
                    reFetchedOrder.order_items.add(orderItem);
                }
                return reFetchedOrder;
            } catch (Exception e) {
                // The exception is discarded without logging; the caller only sees null and shows
                // the "could not be saved" snack.
                e.getMessage();
            } finally {
                myApp.releaseThread();
            }
            return null;
        }

        /**
         * Routing: null or "update" opens the order; cancel and complete free the table and
         * publish the order on CREATE_ORDER_TOPIC; serve marks the table served and publishes; pay
         * opens the payment screen; any other action, such as "open", opens the order.
         */
        @Override
        protected void onPostExecute(Order order) {
            super.onPostExecute(order);
            progressBarDialog.dismiss();
            refreshOnResume = true;
            if (order == null) {
                ToastUtils.makeSnackToast(getActivity(), "The order could not be saved");
                return;
            }
            if (action != null && !action.equalsIgnoreCase("update")) {
                if (action.equalsIgnoreCase("cancel_order") || action.equalsIgnoreCase("complete_order")) {
                    changeTableStatus(order, vacantStatus.id, vacantStatus.status);
                    myApp.emitDataInSocket(new Gson().toJson(order),
                            Constants.CREATE_ORDER_TOPIC, false);
                } else if (action.equalsIgnoreCase("serve_order")) {
                    changeTableStatus(order, servedStatus.id, servedStatus.status);
                    myApp.emitDataInSocket(new Gson().toJson(order),
                            Constants.CREATE_ORDER_TOPIC, false);
                } else if (action.equalsIgnoreCase("pay_order")) {
                    startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                            .putExtra("order", new Gson().toJson(order))
                            .putExtra("destination", "pay_bill"), Constants.CODE_REFRESH);
                } else {
                    startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                            .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
                }
            } else {
                startActivityForResult(new Intent(getActivity(), NewOrderActivity.class)
                        .putExtra("order", new Gson().toJson(order)), Constants.CODE_REFRESH);
            }
        }
    }

    /**
     * Prints a bill for the fragment's order: the background step loads its miscellaneous and
     * product items, with their ingredients and addons, for the whole order or for one split. The
     * UI step prints a copy of the order on the default printer and then calls nextMethod.
     */
    class OrderItemsPrintBlockAsync extends AsyncTask<Integer, Integer, Integer> {

        ArrayList<OrderItem> groupedOrderItems = new ArrayList<>();
        Callable<Void> nextMethod;
        String title;
        int orderId;

        public OrderItemsPrintBlockAsync(String title, int dbOrderId, Callable<Void> nextMethod) {
            this.title = title;
            this.nextMethod = nextMethod;
            this.orderId = dbOrderId;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            myApp.lockThread();
            try {
                int split_id = 0;
                List<OrderItem> orderItems = new ArrayList<>();
                List<OrderItem> pifList = new ArrayList<>();

                // A single integer argument is a split id; createBillPrint passes none, so the
                // whole order is printed.
                if (integers.length > 0) {
                    split_id = integers[0];
                    orderItems = appDatabase.orderItemDao().orderItemsMiscForPrint(order._id, split_id);
                    pifList = appDatabase.orderItemDao().orderItemProductForPrint(order._id, split_id);
                } else {
                    orderItems = appDatabase.orderItemDao().orderItemsMiscForPrint(order._id);
                    pifList = appDatabase.orderItemDao().orderItemProductForPrint(order._id);
                }

                if (orderItems != null && orderItems.size() > 0) {
                    groupedOrderItems.addAll(orderItems);
                }

                if (pifList != null && pifList.size() > 0) {
                    groupedOrderItems.addAll(pifList);
                }


                for (int i = 0; i < groupedOrderItems.size(); i++) {
                    OrderItem item = groupedOrderItems.get(i);
                    item.order_item_ingredients = (ArrayList<OrderItemIngredient>) appDatabase.orderItemIngredientDao().list(item._id);
                    item.order_item_addons = (ArrayList<OrderItemAddon>) appDatabase.orderItemAddonDao().list(item._id);
                    groupedOrderItems.set(i, item);
                }

                // For a split, the split total is written onto the fragment's order itself before
                // the copy is made below.
                if (split_id > 0) {
                    OrderSplit orderSplit = appDatabase.orderSplitDao().view(split_id);
                    order.total = orderSplit.total;
                }

                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                myApp.releaseThread();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A Gson round trip gives a separate copy, so the total override and the item list do
            // not change the shared order.
            Order workingOrder = new Gson().fromJson(new Gson().toJson(order), Order.class);
            if (splitByPersonPrint) {
                workingOrder.total = printableTotal;
            }
            workingOrder.order_items = groupedOrderItems;
            // printStructure keeps its earlier value when no "Bill" setting exists; the same field
            // is set by PrepLocationSenderAsync.
            for (int i = 0; i < printSettings.size(); i++) {
                if (printSettings.get(i).name.equalsIgnoreCase("Bill")) {
                    printStructure = printSettings.get(i).print_structure;
                    break;
                }
            }
            // Dispatch by model name: "88 h" connects by IP and waits 250 ms; "t2" or "sunmi" use
            // sunmiPrinter; the POS-80 family uses iMin for "yoke4", the shared wifi printer when
            // an IP is set, or an already connected Bluetooth printer. A model matching none
            // prints nothing, but nextMethod still runs.
            if (defaultPrinter.printer_model_name.toLowerCase().contains("88 h")) {
                zoneRichPrinter.connectPrinter(defaultPrinter.ip);
                CommonFunctions.functionThatDelay(250);
                zoneRichPrinter.printOrderEposNew(myApp.businessLogo,
                        title,
                        ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                        headerAlignment,
                        tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                        dateTimeModeInPrint,
                        workingOrder,
                        printStructure,
                        true,
                        footerA,
                        footerB,
                        footerHeading,
                        settingsMap,
                        false,
                        false,
                        myPreferences);
            } else if (defaultPrinter.printer_model_name.toLowerCase().contains("t2") ||
                    defaultPrinter.printer_model_name.toLowerCase().contains("sunmi")) {
                sunmiPrinter.printOrderEposNew(myApp.businessLogo,
                        title,
                        ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                        headerAlignment,
                        tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                        dateTimeModeInPrint,
                        workingOrder,
                        printStructure,
                        true,
                        footerA,
                        footerB,
                        footerHeading,
                        settingsMap,
                        false,
                        false,
                        myPreferences);
            } else if (defaultPrinter.printer_model_name.toLowerCase().contains("pos-80") ||
                    defaultPrinter.printer_model_name.toLowerCase().contains("pos 80") ||
                    defaultPrinter.printer_model_name.toLowerCase().contains("yoke4") ||
                    defaultPrinter.printer_model_name.toLowerCase().contains(Constants.KP80) ||
                    defaultPrinter.printer_model_name.toLowerCase().contains(Constants.KP_80)) {

                if (defaultPrinter.printer_model_name.toLowerCase().contains("yoke4")) {
                    myApp.iMinPrinterUtils.printOrderEposNew(myApp.businessLogo,
                            title,
                            ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                            headerAlignment,
                            tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                            dateTimeModeInPrint,
                            workingOrder,
                            printStructure,
                            true,
                            footerA,
                            footerB,
                            footerHeading,
                            settingsMap,
                            false,
                            false,
                            myPreferences);
                } else {
                    // The wifi and Bluetooth calls take printTotalInPrint where the other bill
                    // calls pass true; the 200 ms waits surround the connect.
                    if (defaultPrinter.ip != null && !defaultPrinter.ip.equalsIgnoreCase("")) {
                        CommonFunctions.functionThatDelay(200);
                        wifiPrinter.connect(defaultPrinter.ip);
                        CommonFunctions.functionThatDelay(200);
                        wifiPrinter.printOrderEpos(myApp.businessLogo,
                                title,
                                ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                headerAlignment,
                                tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                dateTimeModeInPrint,
                                workingOrder,
                                printTotalInPrint,
                                footerA,
                                footerB,
                                footerHeading,
                                settingsMap,
                                false,
                                false,
                                myPreferences);
                    } else {
                        try {
                            if (bluetoothPrinter != null && bluetoothPrinter.getConnectedPrinter() != null) {
                                CommonFunctions.functionThatDelay(200);
                                bluetoothPrinter.printEposOrder(myApp.businessLogo,
                                        title,
                                        ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                        headerAlignment,
                                        tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                        dateTimeModeInPrint,
                                        workingOrder,
                                        printTotalInPrint,
                                        footerA,
                                        footerB,
                                        footerHeading,
                                        false,
                                        false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The cash drawer flag is cleared after any print attempt, then the continuation runs;
            // its exceptions are printed and ignored.
            myApp.isCashDrawerOpen = false;
            try {
                nextMethod.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints kitchen tickets: the background step groups the order's items by preparation location
     * and marks them sent to the kitchen. The UI step prints each group on that location's
     * printer, opens its cash drawer when configured, and then runs nextMethod.
     */
    class PrepLocationSenderAsync extends AsyncTask<String, String, String> {

        String title;
        int orderId;
        /**
         * Chooses the Kitchen variants of the item queries; createBillPrint passes its splitPrint
         * flag here.
         */
        boolean updatedOrder;
        Callable<Void> nextMethod;

        public PrepLocationSenderAsync(String title, int orderId,
                                       boolean updatedOrder, Callable<Void> nextMethod) {
            this.title = title;
            this.updatedOrder = updatedOrder;
            this.nextMethod = nextMethod;
            this.orderId = orderId;
        }

        /**
         * Keyed by PrepLocation objects; HashMap iteration order decides the order in which
         * printers receive their tickets.
         */
        HashMap<PrepLocation, List<OrderItem>> prepOrderItems = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            myApp.lockThread();
            try {
                List<PrepLocation> prepLocations = appDatabase.prepLocationDao().list();
                for (PrepLocation pl : prepLocations) {
                    List<OrderItem> miscList = new ArrayList<>();
                    List<OrderItem> pifList = new ArrayList<>();
                    List<OrderItem> workingList = new ArrayList<>();

                    // Items are read by the fragment order's local _id, so order must be set
                    // before this runs.
                    if (updatedOrder) {
                        miscList = appDatabase.orderItemDao().orderItemsForPrepLocationsKitchen(order._id, pl.id);
                        pifList = appDatabase.orderItemDao().orderItemProductForPrepLocationsKitchen(order._id, pl.id);
                    } else {
                        miscList = appDatabase.orderItemDao().orderItemsForPrepLocations(order._id, pl.id);
                        pifList = appDatabase.orderItemDao().orderItemProductForPrepLocations(order._id, pl.id);
                    }

                    if (miscList != null && miscList.size() > 0) {
                        workingList.addAll(miscList);
                    }

                    if (pifList != null && pifList.size() > 0) {
                        workingList.addAll(pifList);
                    }

                    // Items are stored as sent to the kitchen here, before printing, so they stay
                    // marked even if a printer later fails.
                    if (workingList.size() > 0) {
                        prepOrderItems.put(pl, workingList);
                        for (OrderItem orderItem : workingList) {
                            orderItem.sent_to_kitchen = true;
                            appDatabase.orderItemDao().update(orderItem);
                        }
                    }

                    // Each pass reloads ingredients and addons for every group collected so far,
                    // so by the end every group's items carry both lists.
                    for (Map.Entry<PrepLocation, List<OrderItem>> entry : prepOrderItems.entrySet()) {
                        for (OrderItem orderItem : entry.getValue()) {
                            orderItem.order_item_ingredients = (ArrayList<OrderItemIngredient>)
                                    appDatabase.orderItemIngredientDao().list(orderItem._id);
                            orderItem.order_item_addons = (ArrayList<OrderItemAddon>)
                                    appDatabase.orderItemAddonDao().list(orderItem._id);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                myApp.releaseThread();
            }
            return null;
        }

        /**
         * Every group counts, even skipped ones; a group is skipped when the business has no
         * printer list, when no printer has the location's printer_id, or when there is no default
         * printer and the location's printer has the same IP as the forced default.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            int count_ = 0;
            for (Map.Entry<PrepLocation, List<OrderItem>> entry : prepOrderItems.entrySet()) {
                count_ += 1;
                PrepLocation pl = entry.getKey();
                if (printers == null) {
                    ToastUtils.makeToast(getActivity(), "Business printers are null");
                    continue;
                }
                Printer workingPrinter = null;

                // The loop does not stop at a match, so with duplicate ids the last matching
                // printer is used.
                for (Printer printer : printers) {
                    if (pl.printer_id.equalsIgnoreCase(printer.id)) {
                        workingPrinter = printer;
                    }
                }

                if (workingPrinter == null) {
                    ToastUtils.makeToast(getActivity(), "Preplocation printer not found,: " + pl.printer_name);
                    continue;
                }

                List<OrderItem> orderItems = entry.getValue();
                if (defaultPrinter == null && forceFullyDefaultPrinter != null &&
                        workingPrinter.ip.equalsIgnoreCase(forceFullyDefaultPrinter.ip)) {
                    ToastUtils.makeToast(getActivity(), "Preplocation printer also same as default and its not connected");
                    continue;
                }

                // Each location gets its own copy of the order holding only its items, so totals
                // and other items of the shared order stay unchanged.
                Order workingOrder = new Gson().fromJson(new Gson().toJson(order), Order.class);
                workingOrder.order_items = (ArrayList<OrderItem>) orderItems;

                for (int i = 0; i < printSettings.size(); i++) {
                    if (printSettings.get(i).name.equalsIgnoreCase("Prep Ticket")) {
                        printStructure = printSettings.get(i).print_structure;
                        break;
                    }
                }

                if (workingOrder.order_items.size() > 0) {
                    // Same model dispatch as the bill; after printing, the drawer opens only when
                    // open_cash_drawer_after_send_to_kitchen is "yes" and the location has
                    // cash_draw set. The zoneRich printer is reconnected before the drawer
                    // command.
                    if (workingPrinter.printer_model_name.toLowerCase().contains("88 h")) {
                        zoneRichPrinter.connectPrinter(workingPrinter.ip);
                        CommonFunctions.functionThatDelay(250);
                        zoneRichPrinter.printOrderEposNew(myApp.businessLogo,
                                this.title,
                                ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                headerAlignment,
                                tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                dateTimeModeInPrint,
                                workingOrder,
                                printStructure,
                                printTotalInPrint,
                                footerA,
                                footerB,
                                footerHeading,
                                settingsMap,
                                true,
                                false,
                                myApp.myPreferences);

                        if (buzzerSetting != null && !Validators.isNullOrEmpty(buzzerSetting.value) &&
                                buzzerSetting.value.equalsIgnoreCase("yes") && pl.cash_draw) {
                            zoneRichPrinter.connectPrinter(workingPrinter.ip);
                            CommonFunctions.functionThatDelay(250);
                            zoneRichPrinter.openCashDrawer();
                        }
                    } else if (workingPrinter.printer_model_name.toLowerCase().contains("t2") ||
                            workingPrinter.printer_model_name.toLowerCase().contains("sunmi")) {
                        sunmiPrinter.printOrderEposNew(myApp.businessLogo,
                                this.title,
                                ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                headerAlignment,
                                tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                dateTimeModeInPrint,
                                workingOrder,
                                printStructure,
                                printTotalInPrint,
                                footerA,
                                footerB,
                                footerHeading,
                                settingsMap,
                                true,
                                false,
                                myPreferences);

                        if (buzzerSetting != null && !Validators.isNullOrEmpty(buzzerSetting.value) &&
                                buzzerSetting.value.equalsIgnoreCase("yes") && pl.cash_draw) {
                            sunmiPrinter.openCashDrawer();
                        }
                    } else if (workingPrinter.printer_model_name.toLowerCase().contains("pos-80") ||
                            workingPrinter.printer_model_name.toLowerCase().contains("pos 80") ||
                            workingPrinter.printer_model_name.toLowerCase().contains("yoke4") ||
                            workingPrinter.printer_model_name.toLowerCase().contains(Constants.KP80) ||
                            workingPrinter.printer_model_name.toLowerCase().contains(Constants.KP_80)) {
                        if (workingPrinter.printer_model_name.toLowerCase().contains("yoke4")) {
                            myApp.iMinPrinterUtils.printOrderEposNew(myApp.businessLogo,
                                    this.title,
                                    ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                    headerAlignment,
                                    tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                    dateTimeModeInPrint,
                                    workingOrder,
                                    printStructure,
                                    printTotalInPrint,
                                    footerA,
                                    footerB,
                                    footerHeading,
                                    settingsMap,
                                    true,
                                    false,
                                    myApp.myPreferences);

                            if (buzzerSetting != null && !Validators.isNullOrEmpty(buzzerSetting.value) &&
                                    buzzerSetting.value.equalsIgnoreCase("yes") && pl.cash_draw) {
                                IminSDKManager.opencashBox();
                            }
                        } else {
                            // The shared wifi printer is disconnected first because it may still
                            // be connected to another location's printer; the drawer opens before
                            // the ticket prints.
                            if (workingPrinter.ip != null && !workingPrinter.ip.equalsIgnoreCase("")) {
                                wifiPrinter.disconnect();
                                CommonFunctions.functionThatDelay(200);
                                wifiPrinter.connect(workingPrinter.ip);
                                CommonFunctions.functionThatDelay(200);

                                if (buzzerSetting != null && !Validators.isNullOrEmpty(buzzerSetting.value) &&
                                        buzzerSetting.value.equalsIgnoreCase("yes") && pl.cash_draw) {
                                    wifiPrinter.openCashDrawer(false);
                                }
                                wifiPrinter.printOrderEpos(myApp.businessLogo,
                                        this.title,
                                        ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                        headerAlignment,
                                        tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                        dateTimeModeInPrint,
                                        workingOrder,
                                        printTotalInPrint,
                                        footerA,
                                        footerB,
                                        footerHeading,
                                        settingsMap,
                                        true,
                                        false,
                                        myPreferences);
                            } else {
                                try {
                                    if (bluetoothPrinter != null && bluetoothPrinter.getConnectedPrinter() != null) {
                                        CommonFunctions.functionThatDelay(200);

                                        if (buzzerSetting != null && !Validators.isNullOrEmpty(buzzerSetting.value) &&
                                                buzzerSetting.value.equalsIgnoreCase("yes") && pl.cash_draw) {
                                            // The Bluetooth printer prints only when already
                                            // connected; the drawer command is followed by a 200
                                            // ms wait before the ticket.
                                            bluetoothPrinter.openCashDrawer(false);
                                            CommonFunctions.functionThatDelay(200);
                                        }

                                        bluetoothPrinter.printEposOrder(myApp.businessLogo,
                                                this.title,
                                                ticketHeaderSetting != null ? ticketHeaderSetting.value : null,
                                                headerAlignment,
                                                tableOrOrderIdSetting != null ? tableOrOrderIdSetting.value : null,
                                                dateTimeModeInPrint,
                                                workingOrder,
                                                printTotalInPrint,
                                                footerA,
                                                footerB,
                                                footerHeading,
                                                true,
                                                false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // count_ rises once per entry before any skip, so after the loop it equals the map
            // size and nextMethod runs, even when no location had items.
            if (count_ >= prepOrderItems.size()) {
                try {
                    nextMethod.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            myApp.isCashDrawerOpen = false;
        }
    }

    /**
     * Builds a MergeInfoDialogFragment whose arguments carry the title, info text, button labels,
     * dialog type and table id under fixed keys; the merged-table tap uses type 2 with "Vacant"
     * and "Okay".
     */
    public MergeInfoDialogFragment getInstance(String title,
                                               String info,
                                               int type,
                                               String positiveButton,
                                               String negativeButton,
                                               String tableId) {
        MergeInfoDialogFragment confirmationDialogFragment = new MergeInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("info", info);
        bundle.putString("positive_button", positiveButton);
        bundle.putString("negative_button", negativeButton);
        bundle.putInt("type", type);
        bundle.putString("tableId", tableId);
        confirmationDialogFragment.setArguments(bundle);
        return confirmationDialogFragment;
    }

    /**
     * The dialog receives the tapped table as JSON under "table" and returns an Order through its
     * dismiss listener when one is created.
     */
    public NewDineinOrderDialogFragment getInstanceNewDineinOrder(Table table) {
        Bundle bundle = new Bundle();
        NewDineinOrderDialogFragment dialogFragment = new NewDineinOrderDialogFragment();
        bundle.putString("table", new Gson().toJson(table));
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Detaches both callbacks, cancels the adapter's timer and removes its pending updates, and
     * drops its app reference, so nothing keeps posting into or referring to the destroyed view.
     * The null adapter also makes the sync task skip notifyDataSetChanged.
     */
    private void clearAdapter() {
        if (tablesAdapter != null) {
            tablesAdapter.itemClickListener = null;
            tablesAdapter.homeActionClickListener = null;
            tablesAdapter.tmr.cancel();
            tablesAdapter.tmr = null;
            tablesAdapter.handler.removeCallbacks(tablesAdapter.updateTime);
            tablesAdapter.handler.removeCallbacks(null);
            tablesAdapter.handler = null;
            tablesAdapter.myApp = null;
        }
        tablesAdapter = null;
    }
}
