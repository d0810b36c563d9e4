/*
 * Sends the ticket bytes built by TicketPrinter to a Bluetooth printer. send asks
 * getConnectedPrinter for a socket, which reuses an open one or connects to the first bonded
 * imaging-class device; connecting and writing both happen on the calling thread. A connection or
 * write failure closes and clears the socket, so the next send starts a fresh connection.
 */
package com.garrotra.epos_2021.comman.bluetoothprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;

import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.printer.TicketPrinter;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.utils.ToastUtils;

import java.io.IOException;
import java.util.UUID;

// Bluetooth printer: ESC/POS over the serial port profile of the first paired printer
public class BluetoothPrinter extends TicketPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Context context;
    private BluetoothSocket socket;

    public BluetoothPrinter(Activity activity) {
        // Only the application context is kept, so this object holds no reference to the passed
        // activity.
        context = activity.getApplicationContext();
    }

    // The connected printer's socket, connecting on first use; null when no paired printer answers
    public BluetoothSocket getConnectedPrinter() {
        if (socket != null && socket.isConnected()) return socket;
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // SecurityException, which Android raises when Bluetooth permission is missing, is handled
        // the same as an I/O failure.
        try {
            if (adapter == null || !adapter.isEnabled()) return null;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Only the first imaging-class device is tried: if its connect fails, the loop is
                // left through the catch and null is returned.
                if (device.getBluetoothClass() != null &&
                        device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    return socket;
                }
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            closeBTPrinter();
        }
        return null;
    }

    public void closeBTPrinter() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close fails, so the next getConnectedPrinter call connects anew.
        socket = null;
    }

    public void openCashDrawer(boolean closeAfter) {
        openCashDrawer();
        if (closeAfter) closeBTPrinter();
    }

    public void printEposOrder(Bitmap logo, String title, String header, int headerAlignment, String tableOrOrderId,
                               String dateTimeMode, Order order, boolean printTotal, String footerA, String footerB,
                               String footerHeading, boolean kitchenTicket, boolean duplicate) {
        // Same base call as WifiPrinter.printOrderEpos, with null in the settings-map and
        // preferences positions.
        printOrderEposNew(logo, title, header, headerAlignment, tableOrOrderId, dateTimeMode, order, null, printTotal,
                footerA, footerB, footerHeading, null, kitchenTicket, duplicate, null);
    }

    @Override
    protected void send(byte[] data) {
        BluetoothSocket printer = getConnectedPrinter();
        try {
            if (printer == null) throw new IOException("Printer not connected");
            printer.getOutputStream().write(data);
        } catch (IOException e) {
            e.printStackTrace();
            closeBTPrinter();
            // The failure is shown as a toast on the current activity; no exception reaches the
            // caller.
            ToastUtils.makeToast(MyApp.getInstance().currentActivity, "Not printed: " + e.getMessage());
        }
    }
}
