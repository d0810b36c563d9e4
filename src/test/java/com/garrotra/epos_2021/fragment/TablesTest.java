/*
 * Runs MainActivity's tables screen against the server. openTables routes every AsyncTask through
 * a counting executor, logs in and starts the sync service. It then waits until an order-update
 * broadcast has arrived and no task is running, and then until the four table rows are laid out.
 * openTablesFrom instead places a TablesFragment with arguments, as an order screen does. Tests
 * click a table row or one of its action buttons, then check the dialog shown, the activity
 * started with its order extra, the local database and the server's data.
 */
package com.garrotra.epos_2021.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garrotra.R;
import com.garrotra.epos_2021.AppTestBase;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.activities.MainActivity;
import com.garrotra.epos_2021.activities.NewOrderActivity;
import com.garrotra.epos_2021.daos.AppDatabase;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.utils.Constants;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.Host;
import standin.StandInServer;

// The tables screen as MainActivity shows it, synced with the stand-in server
public class TablesTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private RecyclerView tables;
    private AppDatabase db;

    // The screen as the sync leaves it: the sync has stored the server's orders, and the screen has done what it was told
    private void openTables() throws Exception {
        // Counts the screen's background tasks that are yet to end
        AtomicInteger running = new AtomicInteger();
        // Every AsyncTask is counted up before it runs and counted down in finally, so even a task
        // that throws is counted down and the wait for zero can end.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        controller = loginAndOpenMain();
        db = MyApp.getInstance().appDatabase;
        // The broadcast list is taken before the sync starts, so an update sent early is not
        // missed.
        List<Intent> stored = broadcasts(Constants.SOCKET_ORDER_UPDATE);
        startSyncService();
        // Both conditions are needed: a broadcast alone may arrive while the screen's tasks are
        // still writing.
        Host.waitUntil(() -> !stored.isEmpty() && running.get() == 0);
        tables = controller.get().findViewById(R.id.rvItemsTables);
        // While a layout is still requested, the row children may be out of date for the clicks by
        // position.
        Host.waitUntil(() -> !tables.isLayoutRequested());
        waitForTables(tables, 4);
    }

    private TablesFragment fragment() {
        return (TablesFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_payment_fragment);
    }

    private DialogFragment dialog(String tag) {
        Host.waitUntil(() -> fragment().getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) fragment().getChildFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Host.waitUntil(() -> true);
    }

    /**
     * A depth-first search that returns the first EditText, visiting children in order, and null
     * when the tree holds none. It is package-private so ReportsTest can reuse it.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Order openedOrder() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
        // the next started screen.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NewOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The order travels as a JSON string extra and is parsed back with Gson.
        return new Gson().fromJson(intent.getStringExtra("order"), Order.class);
    }

    private void action(int tablePosition, int button) {
        tables.getChildAt(tablePosition).findViewById(button).performClick();
    }

    @Test
    public void vacantTableTakesTheGuestsAndOpensItsNewOrder() throws Exception {
        openTables();
        tables.getChildAt(0).performClick();
        DialogFragment newOrder = dialog("new_order");
        // OK with no guest count keeps the dialog open and sets an error on the field instead of
        // creating an order.
        click(newOrder, AlertDialog.BUTTON_POSITIVE);
        EditText etGuests = editText(newOrder.getDialog().getWindow().getDecorView());
        assertTrue(newOrder.getDialog().isShowing());
        assertEquals("Please enter the number of guests", etGuests.getError().toString());

        etGuests.setText("2");
        click(newOrder, AlertDialog.BUTTON_POSITIVE);
        Order opened = openedOrder();
        Order stored = db.orderDao().view(opened._id);
        assertEquals("2", stored.no_guest);
        assertEquals("1", stored.order_type_id);
        assertEquals("T1", stored.table_number);
        Table table = db.tableDao().view("1");
        assertEquals("Taking Order", table.status);
        assertEquals(stored.unique_id, table.last_order_id);

        // Back on the tables, the same table opens the same order
        controller.pause().resume();
        Host.waitUntil(() -> tableStatus(tables, 0).equals("Taking Order"));
        tables.getChildAt(0).performClick();
        assertEquals(opened._id, openedOrder()._id);
        // The server sends the order back: stored with the server's id, and not counted as failed
        Host.waitUntil(() -> server.get("/orders/").toString().contains(stored.unique_id));
        String serverId = server.get("/orders/" + stored.unique_id).getAsJsonObject().get("id").getAsString();
        // The local order's id matching the server's id shows the server's reply was stored on the
        // same local row.
        Host.waitUntil(() -> serverId.equals(db.orderDao().view(opened._id).id));
        assertEquals(0, db.orderDao().failedOrder());
    }

    @Test
    public void occupiedTableOpensItsStoredOrder() throws Exception {
        openTables();
        tables.getChildAt(1).performClick();
        NewOrderActivity screen = Host.startNext(controller.get(), NewOrderActivity.class).get();
        // Row 1 holds order ord-501; its totals are 10.50 + 5.00 = 15.50, with nothing paid, so
        // the full amount is due.
        assertEquals("Table T2  2 guests\nOrder Taken", text(screen.getWindow().getDecorView(), R.id.tvOrderDetails));
        assertEquals("1 x Burger  10.50\n   + 1 x Cheese\n   - No onion\n2 x Lemonade  5.00\n", text(screen.getWindow().getDecorView(), R.id.tvItems));
        assertEquals("Total 15.50\nPaid 0.00\nDue 15.50", text(screen.getWindow().getDecorView(), R.id.tvTotals));
    }

    @Test
    public void serveMarksOrderAndTableServedAndTellsTheServer() throws Exception {
        openTables();
        // Serve on row 1 moves ord-501 to status 3 and the table to Served locally, and the server
        // must then show Order Served.
        action(1, R.id.btnServe);
        Host.waitUntil(() -> "Served".equals(tableStatus(tables, 1)));
        Host.waitUntil(() -> "3".equals(db.orderDao().viewByUniqueId("ord-501").order_status_id));
        assertEquals("Served", db.tableDao().view("2").status);
        Host.waitUntil(() -> server.get("/orders/ord-501").getAsJsonObject().get("order_status").getAsString().equals("Order Served"));
    }

    @Test
    public void completeFreesTheTableAndTheTablesMergedIntoIt() throws Exception {
        openTables();
        // Complete gives the order status 5 and frees table 2 and table 4, which was merged into
        // it, clearing that merge id; the server's floor must show the fourth table Vacant too.
        action(1, R.id.btnComplete);
        Host.waitUntil(() -> "Vacant".equals(tableStatus(tables, 1)));
        Host.waitUntil(() -> "5".equals(db.orderDao().viewByUniqueId("ord-501").order_status_id));
        assertEquals("Order Completed", db.orderDao().viewByUniqueId("ord-501").order_status);
        Host.waitUntil(() -> "Vacant".equals(db.tableDao().view("4").status));
        assertEquals("", db.tableDao().view("4").merge_table_id);
        Host.waitUntil(() -> server.get("/floors/1").getAsJsonObject().getAsJsonArray("tables").get(3)
                .getAsJsonObject().get("status").getAsString().equals("Vacant"));
    }

    @Test
    public void cancelAsksFirstThenRejectsTheOrder() throws Exception {
        openTables();
        action(1, R.id.btnCancelOrder);
        DialogFragment confirm = dialog("cancel_order_menu");
        // The order gets status 10 and the table goes Vacant with no last order only after OK on
        // the confirmation.
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        Host.waitUntil(() -> "10".equals(db.orderDao().viewByUniqueId("ord-501").order_status_id));
        assertEquals("Vacant", db.tableDao().view("2").status);
        assertNull(db.tableDao().view("2").last_order_id);
    }

    @Test
    public void payOpensTheOrderOnItsBill() throws Exception {
        openTables();
        action(1, R.id.btnPay);
        // The test waits until the started screen can be peeked, since it may not be started yet
        // when the click returns.
        Host.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("pay_bill", intent.getStringExtra("destination"));
        assertEquals("ord-501", new Gson().fromJson(intent.getStringExtra("order"), Order.class).unique_id);
    }

    @Test
    public void lockedTableIsBusy() throws Exception {
        openTables();
        // Row 2 is a locked table: a click shows a Busy confirmation and starts no activity.
        tables.getChildAt(2).performClick();
        DialogFragment busy = dialog("confirm");
        assertTrue(busy instanceof ConfirmationDialogFragment);
        assertEquals("Busy", busy.requireArguments().getString("title"));
        assertEquals("T3 is Busy right now", busy.requireArguments().getString("info"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void mergedTableShowsWhereItIsMergedAndCanBeFreed() throws Exception {
        openTables();
        tables.getChildAt(3).performClick();
        DialogFragment merged = dialog("confirm");
        assertTrue(merged instanceof MergeInfoDialogFragment);
        assertEquals("T4 Merged With T2", merged.requireArguments().getString("info"));
        click(merged, AlertDialog.BUTTON_POSITIVE);
        // Answered once the server holds it: the floor reloaded from the server shows it vacant
        Host.waitUntil(() -> "Vacant".equals(tableStatus(tables, 3)));
        assertEquals("Vacant", server.get("/floors/1").getAsJsonObject().getAsJsonArray("tables").get(3)
                .getAsJsonObject().get("status").getAsString());
        Table table = db.tableDao().view("4");
        assertFalse(table.locked);
        assertTrue(table.merge_table_id == null || table.merge_table_id.isEmpty());
    }

    @Test
    public void mergedTableStaysMergedWhenTheServerDoesNotFreeIt() throws Exception {
        openTables();
        tables.getChildAt(3).performClick();
        DialogFragment merged = dialog("confirm");
        // With the server closed, the free request cannot succeed; the wait ends on the error
        // message or on a status change, and the table must still show Merged.
        server.close();
        click(merged, AlertDialog.BUTTON_POSITIVE);
        Host.waitUntil(() -> shown("The table was not freed on the server") || "Vacant".equals(tableStatus(tables, 3)));
        assertEquals("Merged", tableStatus(tables, 3));
    }

    // The tables as an order screen opens them, with its arguments
    private void openTablesFrom(JsonObject data, String argument, String value) throws Exception {
        controller = loginAndOpenMain(data);
        db = MyApp.getInstance().appDatabase;
        TablesFragment fragment = new TablesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("floor_id", "1");
        bundle.putString(argument, value);
        fragment.setArguments(bundle);
        // commitNow puts the fragment in place at once, so its view can be read straight after.
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.nav_payment_fragment, fragment).commitNow();
        tables = fragment.requireView().findViewById(R.id.rvItemsTables);
        waitForTables(tables, 4);
    }

    @Test
    public void fromAnOrderAnotherOccupiedTableOpensThatTablesOrderFromTheServer() throws Exception {
        // The order argument is JSON for the current order on table 1, which puts the screen in
        // the mode of opening from an order.
        openTablesFrom(StandInServer.data(), "order", "{_id:99, unique_id:'current', table_id:'1', order_type_id:'1'}");
        // An older copy of the order, stored here before the server's changed
        Order stored = new Order();
        stored.unique_id = "ord-501";
        OrderItem lemonade = new OrderItem();
        lemonade.item_unique_id = "item-501-2";
        lemonade.quantity = 1;
        // The older copy holds one lemonade under ord-501 with quantity 1, so the expected
        // quantity of 2 can only come from the server.
        lemonade._order_id = (int) db.orderDao().insert(stored);
        db.orderItemDao().insert(lemonade);
        tables.getChildAt(1).performClick();
        Host.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Order opened = openedOrder();
        assertEquals("ord-501", opened.unique_id);
        // The opened order reuses the local row of the older copy, yet carries the server's two
        // items.
        assertEquals(db.orderDao().viewByUniqueId("ord-501")._id, opened._id);
        assertEquals(2, opened.order_items.size());
        assertEquals(2, opened.order_items.stream().filter(item -> "item-501-2".equals(item.item_unique_id)).findFirst().get().quantity);
    }

    @Test
    public void fromAnOrderATablesOrderThatCannotBeSavedIsNotOpened() throws Exception {
        JsonObject data = StandInServer.data();
        // Removing the customer field from the server's first order is what keeps that order from
        // being saved.
        data.getAsJsonArray("orders").get(0).getAsJsonObject().remove("customer");
        openTablesFrom(data, "order", "{_id:99, unique_id:'current', table_id:'1', order_type_id:'1'}");
        tables.getChildAt(1).performClick();
        // Waiting on either outcome means the test does not hang if a screen opens; the assert
        // then fails instead.
        Host.waitUntil(() -> shown("The order could not be saved") || shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void assigningATableSendsItToTheCart() throws Exception {
        openTablesFrom(StandInServer.data(), "assignTable", "assignTable");
        // In assign mode, a click broadcasts the table as JSON under assign_Table and starts no
        // activity.
        List<Intent> assigned = broadcasts("assign_Table");
        tables.getChildAt(0).performClick();
        Host.waitUntil(() -> !assigned.isEmpty());
        assertEquals("T1", new Gson().fromJson(assigned.get(0).getStringExtra("assignTable"), Table.class).number);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
