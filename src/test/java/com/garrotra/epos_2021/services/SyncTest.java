/*
 * Exercises the sync service between the app and a second socket.io client connected to the same
 * server. connect() logs in, starts the sync service and waits until the server's orders are in
 * the local database. It then connects otherDevice, whose listeners record each create-order,
 * table-update and order-status event it receives. Each test drives events in one direction and
 * polls the database, broadcasts, received or the server's stored data through Host.waitUntil.
 * disconnectOtherDevice closes the second socket after every test.
 */
package com.garrotra.epos_2021.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.garrotra.epos_2021.AppTestBase;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.daos.AppDatabase;
import com.garrotra.epos_2021.daos.relations.OrderWithItems;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import standin.Host;

// The sync service between the app and another device (a plain socket.io client) through the stand-in server
public class SyncTest extends AppTestBase {
    private Socket otherDevice;
    /**
     * Socket listeners add entries on the client's event thread while the test thread streams this
     * list, so it needs a copy-on-write list.
     */
    private final List<Object[]> received = new CopyOnWriteArrayList<>();
    private AppDatabase db;
    private MyApp myApp;

    private void connect() throws Exception {
        loginAndOpenMain();
        myApp = MyApp.getInstance();
        db = myApp.appDatabase;
        startSyncService();
        // Connected: the orders the server holds have been fetched
        Host.waitUntil(() -> db.orderDao().viewByUniqueId("ord-502") != null);
        otherDevice = IO.socket(server.url);
        // Listeners are registered before connect(), so no event sent after the connection can be
        // missed.
        for (String event : new String[]{Constants.CREATE_ORDER_TOPIC, Constants.UPDATE_TABLE, Constants.ORDER_STATUS_UPDATE}) {
            // Each entry holds the event name and the event's first argument; the tests later cast
            // that argument to JSONObject.
            otherDevice.on(event, args -> received.add(new Object[]{event, args[0]}));
        }
        otherDevice.connect();
        Host.waitUntil(otherDevice::connected);
    }

    @After
    public void disconnectOtherDevice() {
        if (otherDevice != null) otherDevice.close();
    }

    /**
     * One item with quantity 2 at 9.5, plus one addon at 1 and one ingredient at 0.5. The service
     * charge is 1.5 and the discount 0.5, while the sent total is only 1. Split s1 links the
     * payment to the item.
     */
    public static JSONObject orderWithItems() throws Exception {
        return new JSONObject("{unique_id:'ord-700', id:'700', order_type_id:'1', table_id:'5', order_status_id:'2', order_status:'Order Taken',"
                + "updated_at:'2026-12-10T13:00:00.000000Z', created_at:'2026-12-10T13:00:00.000000Z', customer_id:'900', customer:{id:'900', name:'Walk-in'},"
                + "service_charge:1.5, discount:0.5, total:1, total_paid:5,"
                + "table:{id:'5', floor_id:'2', number:'T5', status:'Order Taken', table_status_id:'3', last_order_id:'ord-700'},"
                + "order_splits:[{id:'s1', unique_id:'split-700', group_name:'A', total:0}],"
                + "order_payments:[{id:'p1', txn_id:'txn-700', amount:5, order_split_id:'s1'}],"
                + "order_items:[{id:'i1', item_unique_id:'item-700', product_id:'11', name:'Burger', quantity:2, price:9.5, order_split_id:'s1',"
                + "order_item_addons:[{id:'a1', name:'Cheese', quantity:1, price:1}], order_item_ingredients:[{id:'g1', name:'Bacon', quantity:1, price:0.5}]}]}");
    }

    @Test
    public void createOrderFromAnotherDeviceIsStoredWithItsTotalsRecomputed() throws Exception {
        connect();
        otherDevice.emit(Constants.CREATE_ORDER_TOPIC, orderWithItems());
        // Waits until the total is above the sent value of 1, so the checks run only after the
        // recomputed total has been stored.
        Host.waitUntil(() -> db.orderDao().viewByUniqueId("ord-700") != null && db.orderDao().viewByUniqueId("ord-700").total > 1);
        Order order = db.orderDao().viewByUniqueId("ord-700");
        // 2 x (9.50 + 1.00 cheese + 0.50 bacon)
        assertEquals(22f, order.sub_total, 0.001);
        // Recomputed total is the subtotal of 22, plus the 1.5 service charge, minus the 0.5
        // discount, which gives 23.
        assertEquals(23f, order.total, 0.001);
        // An order received from another device counts as already uploaded.
        assertTrue(order.is_uploaded_on_server);
        OrderWithItems stored = db.orderDao().orderWithItems(order._id);
        assertEquals(1, stored.orderItems.get(0).orderItemAddons.size());
        assertEquals(1, stored.orderItems.get(0).orderItemIngredients.size());
        // The payment and the item both point at the local _id of split s1, not at its server id.
        assertEquals(stored.orderSplits.get(0)._id, stored.orderPayments.get(0)._order_split_id);
        assertEquals(stored.orderSplits.get(0)._id, stored.orderItems.get(0).orderItem._order_split_id);
        // The nested table object is applied to table 5, and its last order becomes the local _id
        // of the order rather than its unique id.
        Table table = db.tableDao().view("5");
        assertEquals("Order Taken", table.status);
        assertEquals(order._id, table._last_order_id);
    }

    @Test
    public void updateTableFromAnotherDeviceUpdatesTheTableAndTheScreen() throws Exception {
        connect();
        // Broadcast capture starts before the emit so the table-update broadcast cannot be missed.
        List<Intent> tableUpdates = broadcasts(Constants.SOCKET_TABLE_UPDATE);
        // Updater 55 is a different user from the logged-in one, so both the status and the locked
        // flag are applied.
        otherDevice.emit(Constants.UPDATE_TABLE, new JSONObject("{id:'6', floor_id:'2', number:'T6', status:'Served', table_status_id:'4', locked:true, updater_id:'55'}"));
        Host.waitUntil(() -> "Served".equals(db.tableDao().view("6").status) && !tableUpdates.isEmpty());
        assertTrue(db.tableDao().view("6").locked);

        // The app's own user's changes are not taken back
        otherDevice.emit(Constants.UPDATE_TABLE, new JSONObject("{id:'6', floor_id:'2', number:'T6', status:'Vacant', table_status_id:'1', updater_id:'1'}"));
        // Table 5's update is sent after the update from updater 1. The test waits for table 5 to
        // change and then checks that table 6 kept Served, which shows the first update was
        // skipped.
        otherDevice.emit(Constants.UPDATE_TABLE, new JSONObject("{id:'5', floor_id:'2', number:'T5', status:'Served', table_status_id:'4', updater_id:'55'}"));
        Host.waitUntil(() -> "Served".equals(db.tableDao().view("5").status));
        assertEquals("Served", db.tableDao().view("6").status);
    }

    @Test
    public void tableStatusChangedAfterASyncStoreReachesTheTableAndTheOtherDevices() throws Exception {
        connect();
        // The sync's store, which holds the database while it works, has ended
        myApp.lockThread();
        // Locking and then releasing the thread leaves the database free, as it is once a sync
        // store has ended.
        myApp.releaseThread();
        // Order ord-501 sits on table 2, numbered T2, which is set to status id 4, Served.
        myApp.orderSyncInDatabaseManager.changeTableStatus(db.orderDao().viewByUniqueId("ord-501"), "4", "Served", myApp);
        Host.waitUntil(() -> received.stream().anyMatch(event -> event[0].equals(Constants.UPDATE_TABLE)));
        assertEquals("Served", db.tableDao().view("2").status);
        JSONObject sent = (JSONObject) received.stream().filter(event -> event[0].equals(Constants.UPDATE_TABLE)).findFirst().get()[1];
        assertEquals("T2", sent.getString("number"));
        assertEquals("4", sent.getString("table_status_id"));
    }

    @Test
    public void deleteOrderFromAnotherDeviceRemovesIt() throws Exception {
        connect();
        // The delete payload is only the unique id string; otherDevice does not listen for this
        // event itself.
        otherDevice.emit(Constants.DELETE_ORDER, "ord-501");
        Host.waitUntil(() -> db.orderDao().viewByUniqueId("ord-501") == null);
        assertNotNull(db.orderDao().viewByUniqueId("ord-502"));
    }

    @Test
    public void appsOrdersAndStatusesReachTheOtherDevices() throws Exception {
        connect();
        Order order = db.orderDao().viewByUniqueId("ord-502");
        // The guest count is changed locally before the emit, so the other device must receive the
        // stored value of 5.
        order.no_guest = "5";
        db.orderDao().update(order);
        myApp.emitDataInSocket(new Gson().toJson(order), Constants.CREATE_ORDER_TOPIC, false);
        JSONObject status = new JSONObject("{order_status:'Order Served', order_status_id:'3', unique_id:'ord-501'}");
        // Sends a status change for a different order, ord-501; the server must persist it as
        // well.
        myApp.emitDataInSocket(status.toString(), Constants.ORDER_STATUS_UPDATE, false);
        // Exactly two events are expected, one for each emit.
        Host.waitUntil(() -> received.size() == 2);
        JSONObject sent = (JSONObject) received.stream().filter(event -> event[0].equals(Constants.CREATE_ORDER_TOPIC)).findFirst().get()[1];
        assertEquals("ord-502", sent.getString("unique_id"));
        assertEquals("5", sent.getString("no_guest"));
        assertEquals("T3", sent.getJSONObject("table").getString("number"));
        assertTrue(received.stream().anyMatch(event -> event[0].equals(Constants.ORDER_STATUS_UPDATE)));
        assertEquals("Order Served", server.get("/orders/ord-501").getAsJsonObject().get("order_status").getAsString());
    }

    @Test
    public void orderMadeWhileTheServerIsDownGoesOutWhenItIsBack() throws Exception {
        connect();
        List<Intent> socketStates = broadcasts(Constants.SOCKET_CONNECTION_UPDATE);
        // Waits until no interruption notice is showing, so that the notice found later was caused
        // by closing the server.
        Host.waitUntil(() -> !interruptionShown());
        server.close();
        Host.waitUntil(() -> {
            // Keeps asking for the connection state until a broadcast reports a disconnect. The
            // extra defaults to true, so a broadcast without it does not count as a disconnect.
            myApp.emitDataInSocket(null, Constants.IS_SOCKET_CONNECTED, false);
            return socketStates.stream().anyMatch(state -> !state.getBooleanExtra(Constants.IS_SOCKET_CONNECTED1, true));
        });
        Host.waitUntil(this::interruptionShown);
        Order order = new Order();
        order.unique_id = "ord-offline";
        order.order_type_id = "2";
        order.updated_at = "2026-12-10T14:00:00.000000Z";
        // The row id returned by insert is kept as _id so the emitted JSON refers to the stored
        // row.
        order._id = (int) db.orderDao().insert(order);
        myApp.emitDataInSocket(new Gson().toJson(order), Constants.CREATE_ORDER_TOPIC, false);
        // An order emitted while disconnected is counted as failed straight away.
        assertEquals(1, db.orderDao().failedOrder());

        // restart returns a new server object, which is reassigned so that later server.get calls
        // reach the running instance.
        server = server.restart();
        Host.waitUntil(() -> db.orderDao().failedOrder() == 0);
        Host.waitUntil(() -> server.get("/orders/").toString().contains("ord-offline"));
    }

    private boolean interruptionShown() {
        // Collects every text on the current activity's window and looks for the interruption
        // notice.
        return texts(myApp.currentActivity.getWindow().getDecorView(), new ArrayList<>()).stream()
                .anyMatch(text -> text.startsWith("The sync process has been interrupted"));
    }
}
