/*
 * Sends the ticket bytes built by the base class as raw data through the device SDK, and opens the
 * drawer with an SDK call rather than with ESC p bytes.
 */
package com.garrotra.epos_2021.comman.printer;

import android.app.Activity;

import com.sunmi.printer.SunmiPrinterDevice;

// Built-in printer of Sunmi devices (T2)
public class SunmiPrinter extends TicketPrinter {

    public SunmiPrinter(Activity activity) {
    }

    @Override
    public void openCashDrawer() {
        SunmiPrinterDevice.openDrawer();
    }

    @Override
    protected void send(byte[] data) {
        SunmiPrinterDevice.sendRAWData(data);
    }
}
