package com.garrotra.epos_2021.comman.printer;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.PrintStructure;

import java.util.HashMap;

// Zonerich network printer ("88 H"): its own connection, same ESC/POS over TCP
public class ZoneRichPrinter extends WifiPrinter {

    public ZoneRichPrinter(Activity activity) {
    }

    public void connectPrinter(String ip) {
        connect(ip);
    }

    public void printOrderEposNew(Bitmap logo, String title, String header, int headerAlignment, String tableOrOrderId,
                                  String dateTimeMode, Order order, PrintStructure printStructure, boolean printTotal,
                                  String footerA, String footerB, String footerHeading, HashMap<String, String> settingsMap,
                                  boolean kitchenTicket, boolean duplicate, MyPreferences myPreferences) {
        printTicket(logo, title, header, headerAlignment, tableOrOrderId, dateTimeMode, order, printStructure, printTotal,
                footerA, footerB, footerHeading, settingsMap, kitchenTicket, duplicate, myPreferences);
    }
}
