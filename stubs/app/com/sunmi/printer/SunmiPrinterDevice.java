/*
 * Stand-in for the built-in printer of Sunmi devices (a device, no SDK served here). It keeps what it was
 * sent, in order, so a run without the device can see it.
 */
package com.sunmi.printer;

import java.io.ByteArrayOutputStream;

public class SunmiPrinterDevice {
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public static int drawerOpened;

    public static synchronized void openDrawer() {
        drawerOpened++;
    }

    public static synchronized void sendRAWData(byte[] data) {
        printed.write(data, 0, data.length);
    }
}
