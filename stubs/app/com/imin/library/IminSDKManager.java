/*
 * Stand-in for the iMin device SDK (not served by any registry): the built-in printer and cash box of an iMin
 * device. It keeps what it was sent, in order, so a run without the device can see it.
 */
package com.imin.library;

import java.io.ByteArrayOutputStream;

public class IminSDKManager {
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public static int cashBoxOpened;

    public static synchronized void opencashBox() {
        cashBoxOpened++;
    }

    public static synchronized void sendRAWData(byte[] data) {
        printed.write(data, 0, data.length);
    }
}
