package com.garrotra.epos_2021.comman.printer;

import android.app.Activity;

// Zonerich network printer ("88 H"): its own connection, same ESC/POS over TCP
public class ZoneRichPrinter extends WifiPrinter {

    public ZoneRichPrinter(Activity activity) {
    }

    public void connectPrinter(String ip) {
        connect(ip);
    }
}
