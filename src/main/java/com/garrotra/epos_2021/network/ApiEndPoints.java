/*
 * Static addresses that stay null until init runs with the server address; every one is that
 * address plus a fixed path.
 */
package com.garrotra.epos_2021.network;

// Every address is built from the server address entered at login
public class ApiEndPoints {
    public static String login;
    public static String floors;
    public static String orders;
    public static String tables_status_bulk;
    public static String reports;
    public static String online_orders;
    public static String reservations;

    public static void init(String serverUrl) {
        // A slash is added only when the address lacks one: a base of abc or abc/ gives reports as
        // abc/reports/.
        String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        login = base + "login";
        floors = base + "floors/";
        orders = base + "orders/";
        tables_status_bulk = base + "tables/status/bulk";
        reports = base + "reports/";
        online_orders = base + "online-orders/";
        reservations = base + "reservations/";
    }
}
