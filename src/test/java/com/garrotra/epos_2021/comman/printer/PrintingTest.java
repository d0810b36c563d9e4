/*
 * Checks printing on a device that receives another device's order. Three NetworkPrinter objects
 * listen on free local ports and record each byte sent to them; otherDeviceSendsAnOrderToPrint
 * points the login data's printers at them, logs in and starts sync, then a separate socket.io
 * client emits a new order with print_id 1. Tests wait on the printers' decoded text, toasts or
 * snackbars, then assert what each printer received.
 */
package com.garrotra.epos_2021.comman.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garrotra.epos_2021.AppTestBase;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.services.SyncTest;
import com.garrotra.epos_2021.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import standin.Host;
import standin.StandInServer;

// A local printing device prints what another device sends with print_id 1, on network printers of this machine
public class PrintingTest extends AppTestBase {
    /**
     * Printer 0 of the login data becomes counter, 1 kitchen and 2 bar.
     */
    private final NetworkPrinter counter = new NetworkPrinter(), kitchen = new NetworkPrinter(), bar = new NetworkPrinter();
    private io.socket.client.Socket otherDevice;

    public static class NetworkPrinter {
        public final ServerSocket serverSocket;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public NetworkPrinter() {
            try {
                // Port 0 lets the system choose a free port, read back in address().
                serverSocket = new ServerSocket(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Accepts until the server socket is closed, which makes accept throw and ends this
            // thread; each connection gets its own reader thread.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket connection = serverSocket.accept();
                        new Thread(() -> {
                            try (InputStream in = connection.getInputStream()) {
                                byte[] buffer = new byte[4096];
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    // Writes and text() lock on received, so a reader on another
                                    // thread sees whole chunks.
                                    synchronized (received) {
                                        received.write(buffer, 0, n);
                                    }
                                }
                            } catch (IOException ignored) {
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                }
            }).start();
        }

        public String text() {
            synchronized (received) {
                // ISO-8859-1 maps each byte to one character, so printer control bytes never break
                // decoding and text searches work on the raw stream.
                return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }

        public String address() {
            // Same host:port form that WifiPrinter.connect splits.
            return "localhost:" + serverSocket.getLocalPort();
        }
    }

    @After
    public void stopPrinters() throws IOException {
        if (otherDevice != null) otherDevice.close();
        // JUnit runs this before AppTestBase's After method, so the printers and extra client
        // close before the app and server stop.
        for (NetworkPrinter printer : new NetworkPrinter[]{counter, kitchen, bar}) printer.serverSocket.close();
    }

    private void otherDeviceSendsAnOrderToPrint(String defaultPrinterModel) throws Exception {
        JsonObject data = StandInServer.data();
        JsonArray printers = data.getAsJsonObject("business").getAsJsonObject("admin").getAsJsonObject("selected_business").getAsJsonArray("printers");
        printers.get(0).getAsJsonObject().addProperty("ip", counter.address());
        // A null model writes JSON null rather than leaving the field out.
        printers.get(0).getAsJsonObject().add("printer_model_name", defaultPrinterModel == null ? JsonNull.INSTANCE : new JsonPrimitive(defaultPrinterModel));
        printers.get(1).getAsJsonObject().addProperty("ip", kitchen.address());
        printers.get(2).getAsJsonObject().addProperty("ip", bar.address());
        loginAndOpenMain(data);
        startSyncService();
        // Waits until ord-502 from the server data is stored locally, so the app has synced before
        // the new order arrives.
        Host.waitUntil(() -> MyApp.getInstance().appDatabase.orderDao().viewByUniqueId("ord-502") != null);

        JSONObject order = SyncTest.orderWithItems();
        order.remove("id");
        order.put("print_id", 1);
        order.put("table_number", "T5");
        order.getJSONArray("order_items").put(new JSONObject("{id:'i2', item_unique_id:'item-700-2', product_id:'21', name:'Lemonade', quantity:1, price:2.5, preparation_location_id:'2'}"));
        // The first item goes to location 1 and Lemonade to location 2; the assertions expect them
        // on kitchen and bar.
        order.getJSONArray("order_items").getJSONObject(0).put("preparation_location_id", "1");
        order.put("total", 25.5);
        otherDevice = IO.socket(server.url);
        otherDevice.connect();
        // Emitting waits for the connection, so the order goes out on a live socket.
        Host.waitUntil(otherDevice::connected);
        otherDevice.emit(Constants.CREATE_ORDER_TOPIC, order);
    }

    @Test
    public void kitchenTicketsGoToEachLocationsPrinterAndTheBillToTheDefaultPrinter() throws Exception {
        otherDeviceSendsAnOrderToPrint("POS-80");
        Host.waitUntil(() -> kitchen.text().contains("Burger") && bar.text().contains("Lemonade") && counter.text().contains("Total"));
        String kitchenTicket = kitchen.text();
        assertTrue(kitchenTicket.contains("Table: T5"));
        assertTrue(kitchenTicket.contains("2 x Burger"));
        assertTrue(kitchenTicket.contains("   + 1 x Cheese"));
        assertTrue(kitchenTicket.contains("   - Bacon"));
        assertFalse(kitchenTicket.contains("Lemonade"));
        assertFalse(bar.text().contains("Burger"));
        String bill = counter.text();
        assertTrue(bill.contains("1 High Street"));
        assertTrue(bill.contains("2 x Burger"));
        assertTrue(bill.contains("1 x Lemonade"));
        // One or more spaces may separate Total from 25.50; (?s) lets .* cross line breaks.
        assertTrue(bill.matches("(?s).*Total +25\\.50.*"));
        assertTrue(bill.contains("PART PAID"));
        assertTrue(bill.contains("Thank you"));
        // The stored order ord-700 has exactly one item at location 1, now flagged as sent to the
        // kitchen.
        List<OrderItem> kitchenItems = MyApp.getInstance().appDatabase.orderItemDao().orderItemProductForPrepLocations(
                MyApp.getInstance().appDatabase.orderDao().viewByUniqueId("ord-700")._id, "1");
        assertEquals(1, kitchenItems.size());
        assertTrue(kitchenItems.get(0).sent_to_kitchen);
    }

    @Test
    public void anOrderThatCannotBeSavedIsNotPrintedAsTheOneBefore() throws Exception {
        otherDeviceSendsAnOrderToPrint("POS-80");
        Host.waitUntil(() -> kitchen.text().contains("Burger") && counter.text().contains("Total"));
        // Another order, with no customer, that the tables screen fails to save
        otherDevice.emit(Constants.CREATE_ORDER_TOPIC, new JSONObject("{unique_id:'ord-701', id:'701', order_type_id:'1', order_status_id:'2', print_id:1,"
                + "updated_at:'2026-12-10T13:30:00.000000Z', total:9.5, order_items:[{id:'i3', item_unique_id:'item-701', product_id:'11', name:'Burger',"
                + "quantity:1, price:9.5, preparation_location_id:'1'}]}"));
        // Ends on either the save-failure snackbar or a second 2 x Burger, so a reprint fails the
        // assertion instead of timing out.
        Host.waitUntil(() -> shown("The order could not be saved") || kitchen.text().split("2 x Burger", -1).length > 2);
        // Splitting with limit -1 keeps trailing empty parts, so length minus one counts
        // occurrences: one 2 x Burger splits into 2 parts. The new order holds 1 Burger, so a
        // second one would be the earlier ticket printed again.
        assertEquals(1, kitchen.text().split("2 x Burger", -1).length - 1);
    }

    @Test
    public void printersThatCannotBeReachedAreToldAndDoNotStopTheApp() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions escaping any thread, so a crash in printing code shows in the
        // assertion; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // An address whose port is not a number, then a printer that is off
            WifiPrinter.getInstance().connect("localhost:91OO");
            bar.serverSocket.close();
            otherDeviceSendsAnOrderToPrint("POS-80");
            // That toast text is what WifiPrinter.send shows when it has no socket; the kitchen
            // must still print.
            Host.waitUntil(() -> ShadowToast.showedToast("Not printed: Printer not connected"));
            assertTrue(kitchen.text().contains("Burger"));
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void noPrinterModelIsToldAndNothingPrints() throws Exception {
        otherDeviceSendsAnOrderToPrint(null);
        Host.waitUntil(() -> "No printer model found".equals(ShadowToast.getTextOfLatestToast()));
        // Neither kitchen nor counter received a single byte.
        assertEquals("", kitchen.text() + counter.text());
    }
}
