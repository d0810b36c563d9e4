package com.garrotra.epos_2021.comman.printer;

import android.graphics.Bitmap;

import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.PrintStructure;
import com.imin.library.IminSDKManager;

import java.util.HashMap;

// Built-in printer of iMin devices (yoke4)
public class IMinPrinterUtils extends TicketPrinter {

    public void printOrderEposNew(Bitmap logo, String title, String header, int headerAlignment, String tableOrOrderId,
                                  String dateTimeMode, Order order, PrintStructure printStructure, boolean printTotal,
                                  String footerA, String footerB, String footerHeading, HashMap<String, String> settingsMap,
                                  boolean kitchenTicket, boolean duplicate, MyPreferences myPreferences) {
        printTicket(logo, title, header, headerAlignment, tableOrOrderId, dateTimeMode, order, printStructure, printTotal,
                footerA, footerB, footerHeading, settingsMap, kitchenTicket, duplicate, myPreferences);
    }

    @Override
    public void openCashDrawer() {
        IminSDKManager.opencashBox();
    }

    @Override
    protected void send(byte[] data) {
        IminSDKManager.sendRAWData(data);
    }
}
