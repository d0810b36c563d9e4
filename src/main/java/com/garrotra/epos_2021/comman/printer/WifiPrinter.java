/*
 * Keeps one TCP socket per instance and a single-thread executor; connect, disconnect and send
 * each queue a task on it, so the socket field is touched only on that thread and a send queued
 * after connect sees its result. getInstance hands out one shared instance. A missing connection
 * or failed write becomes a toast rather than an exception.
 */
package com.garrotra.epos_2021.comman.printer;

import android.graphics.Bitmap;

import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.utils.ToastUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Network printer: ESC/POS over TCP, port 9100 unless the address names another. Connections and prints run in call order off the caller's thread.
public class WifiPrinter extends TicketPrinter {
    private static WifiPrinter instance;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Socket socket;

    /**
     * Protected so subclasses can build their own instances, each with its own socket and
     * executor.
     */
    protected WifiPrinter() {
    }

    public static synchronized WifiPrinter getInstance() {
        if (instance == null) {
            instance = new WifiPrinter();
        }
        return instance;
    }

    public void connect(String ip) {
        io.execute(() -> {
            // Any earlier connection is closed first, so an instance holds at most one socket.
            closeSocket();
            try {
                // Splits host from an optional port: host:9101 connects to 9101, a bare host to
                // 9100; a non-numeric port throws NumberFormatException, caught below as
                // IllegalArgumentException, leaving no socket.
                String[] address = ip.split(":");
                socket = new Socket();
                socket.connect(new InetSocketAddress(address[0], address.length > 1 ? Integer.parseInt(address[1]) : 9100), 5000);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                socket = null;
            }
        });
    }

    public void disconnect() {
        io.execute(this::closeSocket);
    }

    public void openCashDrawer(boolean disconnectAfter) {
        openCashDrawer();
        // The disconnect is queued behind tasks already on the executor, so writes queued earlier
        // go out first.
        if (disconnectAfter) disconnect();
    }

    public void printOrderEpos(Bitmap logo, String title, String header, int headerAlignment, String tableOrOrderId,
                               String dateTimeMode, Order order, boolean printTotal, String footerA, String footerB,
                               String footerHeading, HashMap<String, String> settingsMap, boolean kitchenTicket,
                               boolean duplicate, MyPreferences myPreferences) {
        printOrderEposNew(logo, title, header, headerAlignment, tableOrOrderId, dateTimeMode, order, null, printTotal,
                footerA, footerB, footerHeading, settingsMap, kitchenTicket, duplicate, myPreferences);
    }

    @Override
    protected void send(byte[] data) {
        io.execute(() -> {
            try {
                if (socket == null) throw new IOException("Printer not connected");
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.makeToast(MyApp.getInstance().currentActivity, "Not printed: " + e.getMessage());
            }
        });
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }
}
