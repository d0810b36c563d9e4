/*
 * Delivers the ticket bytes built by the base class through the device SDK, which also opens the
 * cash drawer.
 */
package com.garrotra.epos_2021.comman.printer;

import com.imin.library.IminSDKManager;

// Built-in printer of iMin devices (yoke4)
public class IMinPrinterUtils extends TicketPrinter {

    @Override
    public void openCashDrawer() {
        IminSDKManager.opencashBox();
    }

    @Override
    protected void send(byte[] data) {
        IminSDKManager.sendRAWData(data);
    }
}
