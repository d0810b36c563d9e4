/*
 * Tests the rules OrderSyncInDatabaseManager applies when it stores and lists orders, with no live
 * server involved. Setup saves a login built from the server's seed data at a localhost address
 * and creates the socket service without starting it. store() hands orders to storeOrderInDatabase
 * and blocks until its completion callback. homePage() and history() do the same for the listing
 * calls and flatten the results into unique ids and date headers. The tests cover change detection
 * through updated_at, how customers are kept, home page filters, history grouping, and choosing
 * between several open orders on one table.
 */
package com.garrotra.epos_2021.socket_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.activities.MainActivity;
import com.garrotra.epos_2021.activities.NewOrderActivity;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.models.Customer;
import com.garrotra.epos_2021.models.LoginResponse;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.User;
import com.garrotra.epos_2021.services.SocketIoForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.Host;
import standin.StandInServer;

// The rules by which synced orders are stored and listed
@RunWith(RobolectricTestRunner.class)
public class OrderSyncRulesTest {
    private MyApp myApp;
    private OrderSyncInDatabaseManager manager;
    private ServiceController<SocketIoForegroundService> service;

    @Before
    public void loggedInWithoutServer() throws Exception {
        myApp = MyApp.getInstance();
        JsonObject data = StandInServer.data();
        LoginResponse login = new Gson().fromJson(data.getAsJsonObject("business"), LoginResponse.class);
        login.user = new Gson().fromJson(data.getAsJsonArray("users").get(0), User.class);
        // The saved login must be loaded back before the manager and service rely on it.
        myApp.myPreferences.saveLogin("http://localhost", login);
        myApp.loadLogin();
        // The service is created but never started, and it is destroyed after each test.
        service = Robolectric.buildService(SocketIoForegroundService.class).create();
        manager = myApp.orderSyncInDatabaseManager;
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * id equals unique_id, and updated_at equals created_at so the timestamp alone decides whether
     * a stored order has changed. The table number is "T" plus the unique id, so a search for "T3"
     * matches order 3.
     */
    private Order order(String uniqueId, String typeId, String statusId, float total, float paid, String createdAt) {
        Order order = new Order();
        order.unique_id = uniqueId;
        order.id = uniqueId;
        order.order_type_id = typeId;
        order.order_status_id = statusId;
        order.total = total;
        order.total_paid = paid;
        order.delivery_charge = total;
        order.created_at = createdAt;
        order.updated_at = createdAt;
        order.table_number = "T" + uniqueId;
        return order;
    }

    private void store(Order... orders) {
        // The flag lives in an AtomicReference so the lambda can set it. The callback returns Unit
        // because the manager expects a Kotlin function type.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        manager.storeOrderInDatabase(new ArrayList<>(Arrays.asList(orders)), myApp, false, () -> {
            done.set(true);
            return kotlin.Unit.INSTANCE;
        });
        Host.waitUntil(done::get);
    }

    @Test
    public void unchangedOrdersAreSkippedAndCompletedOrdersStayCompleted() {
        // Order a is stored open with status 2, and order b is completed with status 5.
        store(order("a", "2", "2", 10, 0, "2026-12-10T10:00:00.000000Z"), order("b", "2", "5", 10, 10, "2026-12-10T10:00:00.000000Z"));
        Order unchanged = order("a", "2", "2", 10, 0, "2026-12-10T10:00:00.000000Z");
        unchanged.no_guest = "9";
        Order reopened = order("b", "2", "2", 10, 10, "2026-12-10T11:00:00.000000Z");
        // unchanged keeps the same updated_at, so its guest count is ignored. reopened is newer,
        // yet b must stay completed at status 5.
        store(unchanged, reopened);
        assertEquals(null, myApp.appDatabase.orderDao().viewByUniqueId("a").no_guest);
        assertEquals("5", myApp.appDatabase.orderDao().viewByUniqueId("b").order_status_id);

        Order changed = order("a", "2", "2", 10, 0, "2026-12-10T12:00:00.000000Z");
        changed.no_guest = "9";
        Order rejected = order("b", "2", "10", 10, 10, "2026-12-10T12:00:00.000000Z");
        // A newer timestamp lets a's guest count through, and b's move from completed to rejected
        // (status 10) is applied.
        store(changed, rejected);
        assertEquals("9", myApp.appDatabase.orderDao().viewByUniqueId("a").no_guest);
        assertEquals("10", myApp.appDatabase.orderDao().viewByUniqueId("b").order_status_id);
    }

    @Test
    public void anOrderWithoutItsCustomerKeepsTheStoredOneAndTheRestOfTheBatchIsStored() {
        Order withCustomer = order("a", "2", "2", 10, 0, "2026-12-10T10:00:00.000000Z");
        withCustomer.customer_id = "900";
        withCustomer.customer = new Customer();
        withCustomer.customer.id = "900";
        withCustomer.customer.name = "Walk-in";
        store(withCustomer);
        Order withoutCustomer = order("a", "2", "2", 10, 0, "2026-12-10T11:00:00.000000Z");
        withoutCustomer.customer_id = "900";
        withoutCustomer.no_guest = "3";
        // The second version of a has the same customer_id but no customer object. The stored name
        // Walk-in must survive, and order b from the same batch must still be stored.
        store(withoutCustomer, order("b", "2", "2", 10, 0, "2026-12-10T11:00:00.000000Z"));
        assertEquals("3", myApp.appDatabase.orderDao().viewByUniqueId("a").no_guest);
        assertEquals("Walk-in", myApp.appDatabase.orderDao().viewByUniqueId("a").customer_name);
        assertNotNull(myApp.appDatabase.orderDao().viewByUniqueId("b"));
    }

    @Test
    public void homePageLeavesOutPaidAndFinishedOrdersUnlessAsked() {
        Order archived = order("archived", "2", "2", 10, 0, "2026-12-10T10:00:00.000000Z");
        archived.is_archived = true;
        store(order("open", "2", "2", 10, 0, "2026-12-10T10:00:00.000000Z"), order("paid", "2", "4", 10, 10, "2026-12-10T10:00:00.000000Z"),
                order("done", "2", "5", 10, 0, "2026-12-10T10:00:00.000000Z"), order("rejected", "2", "10", 10, 0, "2026-12-10T10:00:00.000000Z"),
                order("dinein", "1", "2", 10, 0, "2026-12-10T10:00:00.000000Z"), archived);
        // With no flags, only "open" is listed. Paid, completed (5) and rejected (10) orders are
        // left out, the dine-in order is excluded by type filter "2", and the archived order is
        // excluded too.
        assertEquals(Collections.singletonList("open"), homePage(false, false, false));
        // With both flags, the four type-2 orders that are not archived come back in the reverse
        // of the order they were stored.
        assertEquals(Arrays.asList("rejected", "done", "paid", "open"), homePage(true, true, false));
        // The archived flag lists only archived orders.
        assertEquals(Collections.singletonList("archived"), homePage(true, true, true));
    }

    private ArrayList<String> homePage(boolean showPaid, boolean showCompleted, boolean archived) {
        ArrayList<String> uniqueIds = new ArrayList<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        manager.updateHomePage("2", myApp, showPaid, showCompleted, archived, (list, failed) -> {
            for (Object o : list) uniqueIds.add(((Order) o).unique_id);
            done.set(true);
            return kotlin.Unit.INSTANCE;
        });
        Host.waitUntil(done::get);
        return uniqueIds;
    }

    @Test
    public void historyListsEachDaysOrdersUnderItsDateFilteredByTypeAndSearch() throws Exception {
        // Orders fall on three different days, and order 4 lies after the range the history asks
        // for.
        store(order("1", "1", "5", 10, 10, "2026-12-08T10:00:00.000000Z"), order("2", "2", "5", 10, 10, "2026-12-09T10:00:00.000000Z"),
                order("3", "1", "5", 10, 10, "2026-12-09T11:00:00.000000Z"), order("4", "1", "5", 10, 10, "2026-12-11T10:00:00.000000Z"));
        // Each day's header, in dd-MM-yyyy form, is followed by that day's orders. The latest day
        // and the latest time come first, and order 4 is absent.
        assertEquals(Arrays.asList("09-12-2026", "3", "2", "08-12-2026", "1"), history(0, false, ""));
        // Filter type 1 drops order 2, the only order with type id 2.
        assertEquals(Arrays.asList("09-12-2026", "3", "08-12-2026", "1"), history(1, false, ""));
        // The table filter with search "T3" matches order 3 by its table number.
        assertEquals(Arrays.asList("09-12-2026", "3"), history(0, true, "T3"));
    }

    private ArrayList<String> history(int filterType, boolean tableFilter, String search) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ArrayList<String> rows = new ArrayList<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // Both range ends are parsed as midnight in the default time zone, and orders from the end
        // day are still included.
        manager.updateEposOrderHistory(format.parse("2026-12-08"), format.parse("2026-12-09"), filterType, myApp, tableFilter, search, false, (list, failed) -> {
            // Date headers arrive as Strings mixed in with the Order rows.
            for (Object o : list) rows.add(o instanceof Order ? ((Order) o).unique_id : (String) o);
            done.set(true);
            return kotlin.Unit.INSTANCE;
        });
        Host.waitUntil(done::get);
        return rows;
    }

    @Test
    public void tableWithSeveralOpenOrdersLetsTheUserChooseOne() {
        // Only first and second are moved onto table 2; the three orders to be deleted stay off
        // it.
        store(order("first", "1", "2", 10, 0, "2026-12-10T10:00:00.000000Z"), order("second", "1", "3", 20, 0, "2026-12-10T11:00:00.000000Z"),
                order("deleted-1", "1", "2", 10, 0, "2026-12-10T11:00:00.000000Z"), order("deleted-2", "1", "2", 10, 0, "2026-12-10T11:00:00.000000Z"),
                order("deleted-3", "1", "2", 10, 0, "2026-12-10T11:00:00.000000Z"));
        for (String uniqueId : new String[]{"first", "second"}) {
            Order order = myApp.appDatabase.orderDao().viewByUniqueId(uniqueId);
            order.table_id = "2";
            myApp.appDatabase.orderDao().update(order);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Order first = myApp.appDatabase.orderDao().viewByUniqueId("first");
        AlertDialog progress = CommonFunctions.customProgressDialog(activity);
        // Deletes from another device, one after another and just before the check, all happen
        for (String uniqueId : new String[]{"deleted-1", "deleted-2", "deleted-3"}) manager.deleteOrder(uniqueId, myApp);
        manager.checkMultipleOrderForTable(first, activity, myApp, progress, activity.getSupportFragmentManager());
        Host.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("multipleTableOrder") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("multipleTableOrder")).getDialog();
        // The chooser lists the two open orders on table 2.
        assertEquals(2, dialog.getListView().getCount());
        // Item 0 is "second", which opens in NewOrderActivity with the order passed as JSON.
        shadowOf(dialog.getListView()).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("second", new Gson().fromJson(opened.getStringExtra("order"), Order.class).unique_id);
        // Each of the three deletes must still finish despite the check running alongside them.
        for (String uniqueId : new String[]{"deleted-1", "deleted-2", "deleted-3"}) {
            Host.waitUntil(() -> myApp.appDatabase.orderDao().viewByUniqueId(uniqueId) == null);
        }
    }
}
