/*
 * Turns orders and reservations into one ESC/POS byte array per ticket and hands it to send, the
 * single step each subclass defines for its own transport. forPrinter picks the subclass from the
 * printer's model name and connects the network ones before returning them. The nested Ticket
 * builder appends commands and text to a byte buffer in call order, so a style such as bold or
 * size stays on until a later call switches it off. orderTicket is static and keeps no state: it
 * only assembles bytes and never talks to a printer.
 */
package com.garrotra.epos_2021.comman.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.comman.bluetoothprinter.BluetoothPrinter;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;
import com.garrotra.epos_2021.models.PrintStructure;
import com.garrotra.epos_2021.models.Printer;
import com.garrotra.epos_2021.models.Reservation;
import com.garrotra.epos_2021.models.User;
import com.garrotra.epos_2021.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

// Builds the ESC/POS tickets; each printer class only differs in how the bytes reach its printer
public abstract class TicketPrinter {
    /**
     * Characters per line at normal width; dividers are this many dashes and amountLine pads lines
     * to it.
     */
    private static final int WIDTH = 48;
    /**
     * Widest logo in dots; a wider logo is scaled down to it, keeping its aspect ratio, before
     * rasterising.
     */
    private static final int LOGO_WIDTH = 384;

    /**
     * Delivers one finished ticket; every print and the default drawer kick end here.
     */
    protected abstract void send(byte[] data);

    // The class that reaches this printer, chosen by its model as the tables screen chooses; null for a model it does not know
    public static TicketPrinter forPrinter(Printer printer, Activity activity) {
        // Lower-casing lets the checks below match any case, and a null model becomes empty so it
        // falls through every check to null. The order of checks matters: a name holding both "88
        // h" and "pos 80" gets ZoneRichPrinter.
        String model = printer.printer_model_name == null ? "" : printer.printer_model_name.toLowerCase();
        if (model.contains("88 h")) {
            ZoneRichPrinter zoneRichPrinter = new ZoneRichPrinter(activity);
            zoneRichPrinter.connectPrinter(printer.ip);
            return zoneRichPrinter;
        }
        if (model.contains("t2") || model.contains("sunmi")) return new SunmiPrinter(activity);
        // Returns the app's shared instance rather than a new object, so every caller uses the
        // same one.
        if (model.contains("yoke4")) return MyApp.getInstance().iMinPrinterUtils;
        if (model.contains("pos-80") || model.contains("pos 80") || model.contains(Constants.KP80) || model.contains(Constants.KP_80)) {
            // No IP means Bluetooth; otherwise the one shared WifiPrinter is connected to this IP
            // on every call.
            if (Validators.isNullOrEmpty(printer.ip)) return new BluetoothPrinter(activity);
            WifiPrinter wifiPrinter = WifiPrinter.getInstance();
            wifiPrinter.connect(printer.ip);
            return wifiPrinter;
        }
        return null;
    }

    public void openCashDrawer() {
        // ESC p pulses the drawer kick-out pin; subclasses whose device has its own drawer call
        // override this.
        send(new byte[]{0x1B, 'p', 0, 25, (byte) 250});
    }

    public void printOrderEposNew(Bitmap logo, String title, String header, int headerAlignment, String tableOrOrderId,
                                  String dateTimeMode, Order order, PrintStructure printStructure, boolean printTotal,
                                  String footerA, String footerB, String footerHeading, Map<String, String> settingsMap,
                                  boolean kitchenTicket, boolean duplicate, MyPreferences myPreferences) {
        // A null preferences object, or an admin without a selected business, just drops the
        // business-name line.
        User admin = myPreferences == null ? null : myPreferences.getLoggedInAdmin();
        String businessName = admin == null || admin.selected_business == null ? null : admin.selected_business.name;
        // A null print structure means normal-size item lines.
        send(orderTicket(logo, businessName, title, header, headerAlignment, tableOrOrderId, dateTimeMode, order,
                printStructure != null && printStructure.large_font, printTotal, footerA, footerB, footerHeading,
                settingsMap, kitchenTicket, duplicate));
    }

    public void printReservation(Reservation reservation) {
        Ticket ticket = new Ticket();
        // The heading is centred and bold, then ESC a 0 and bold off return the detail lines to
        // plain, left-aligned text.
        ticket.align(1).bold(true).line("Reservation").bold(false).align(0);
        ticket.line("Name: " + reservation.customer_name);
        ticket.line("Contact number: " + reservation.telephone);
        ticket.line("On: " + reservation.reservation_date_time);
        ticket.line("Guests: " + reservation.diners);
        ticket.line("Status: " + reservation.reservation_status);
        // Only the instructions line is skipped when empty; the other fields are printed whatever
        // their value.
        if (!Validators.isNullOrEmpty(reservation.special_instruction)) {
            ticket.line("Instructions: " + reservation.special_instruction);
        }
        send(ticket.cut());
    }

    /**
     * Builds the ticket top to bottom: logo, business name, title, header, table or order number,
     * date, items, totals, payment title, footers, then the cut. Kitchen tickets skip the logo,
     * the payment title and the footers, and printTotal controls both the per-item amounts and the
     * totals block.
     */
    static byte[] orderTicket(Bitmap logo, String businessName, String title, String header, int headerAlignment,
                              String tableOrOrderId, String dateTimeMode, Order order, boolean largeFont, boolean printTotal,
                              String footerA, String footerB, String footerHeading, Map<String, String> settingsMap,
                              boolean kitchenTicket, boolean duplicate) {
        Ticket ticket = new Ticket();
        ticket.align(1);
        if (logo != null && !kitchenTicket) ticket.logo(logo);
        if (!Validators.isNullOrEmpty(businessName)) ticket.bold(true).line(businessName).bold(false);
        // GS ! 0x11 doubles width and height for the title, and 0 returns to normal size.
        if (!Validators.isNullOrEmpty(title)) ticket.size(0x11).line(title).size(0);
        if (duplicate) ticket.line("DUPLICATE");
        // headerAlignment goes straight into ESC a, so 0, 1 and 2 give left, centre and right.
        if (!Validators.isNullOrEmpty(header)) ticket.align(headerAlignment).line(header);
        ticket.align(0).bold(true);
        // Example: mode "Table" with table_number "7" prints "Table: 7"; an empty table number, or
        // any other mode, prints display_order_id, falling back to id when that is empty.
        if ("table".equalsIgnoreCase(tableOrOrderId) && !Validators.isNullOrEmpty(order.table_number)) {
            ticket.line("Table: " + order.table_number);
        } else {
            ticket.line("Order: " + (Validators.isNullOrEmpty(order.display_order_id) ? order.id : order.display_order_id));
        }
        ticket.bold(false);
        if (!Validators.isNullOrEmpty(order.no_guest)) ticket.line("Guests: " + order.no_guest);
        // The date prints unless the mode is "no" or "false" in any case, or exactly "0"; a null
        // mode prints it.
        if (dateTimeMode == null || !(dateTimeMode.equalsIgnoreCase("no") || dateTimeMode.equals("0") || dateTimeMode.equalsIgnoreCase("false"))) {
            ticket.line(CommonFunctions.getCurrentTimeFormatted(Constants.DD_MM_YYYY_HH_MM_A));
        }
        ticket.divider();
        // GS ! 0x01 doubles only the height, so the 48-column padding of amountLine still lines
        // up.
        if (largeFont) ticket.size(0x01);
        if (order.order_items != null) {
            for (OrderItem item : order.order_items) {
                // Without printTotal the amount is null, and amountLine prints the bare text with
                // no padding.
                ticket.amountLine(item.quantity + " x " + item.name, printTotal ? item.total : null);
                if (item.order_item_addons != null) {
                    for (OrderItemAddon addon : item.order_item_addons) {
                        ticket.line("   + " + addon.quantity + " x " + addon.name);
                    }
                }
                if (item.order_item_ingredients != null) {
                    for (OrderItemIngredient ingredient : item.order_item_ingredients) {
                        ticket.line("   - " + ingredient.name);
                    }
                }
            }
        }
        // Size goes back to normal before the divider and totals, whatever largeFont was.
        ticket.size(0).divider();
        if (printTotal) {
            ticket.amountLine("Sub total", order.sub_total);
            // Charges and the discount appear only when above zero; the discount is negated, so 5
            // prints as -5.00.
            if (order.service_charge > 0) ticket.amountLine("Service charge", order.service_charge);
            if (order.delivery_charge > 0) ticket.amountLine("Delivery charge", order.delivery_charge);
            if (order.discount > 0) ticket.amountLine("Discount", -order.discount);
            ticket.bold(true).amountLine("Total", order.total).bold(false);
            if (!kitchenTicket && settingsMap != null) {
                // Status 1 picks the paid title key, 0 the partial one and any other value the
                // unpaid one; a missing or empty title prints nothing.
                int paymentStatus = CommonFunctions.orderPaymentStatus(order.total, order.total_paid);
                String paymentTitle = settingsMap.get(paymentStatus == 1 ? "paid_payment_title"
                        : paymentStatus == 0 ? "partial_payment_title" : "unpaid_payment_title");
                if (!Validators.isNullOrEmpty(paymentTitle)) ticket.align(1).line(paymentTitle).align(0);
            }
        }
        if (!kitchenTicket) {
            ticket.align(1);
            // Footers print in this order, each only when it is non-empty.
            for (String footer : new String[]{footerHeading, footerA, footerB}) {
                if (!Validators.isNullOrEmpty(footer)) ticket.line(footer);
            }
        }
        return ticket.cut();
    }

    /**
     * Accumulates one ticket in memory; every method returns this so calls chain, and each call's
     * bytes follow the previous ones.
     */
    private static class Ticket {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Ticket() {
            // ESC @ resets the printer so that bold or size left over from an earlier ticket does
            // not carry into this one.
            bytes(0x1B, '@');
        }

        Ticket align(int alignment) {
            return bytes(0x1B, 'a', alignment);
        }

        Ticket bold(boolean bold) {
            return bytes(0x1B, 'E', bold ? 1 : 0);
        }

        Ticket size(int size) {
            return bytes(0x1D, '!', size);
        }

        Ticket line(String text) {
            // ISO-8859-1 encoding turns characters outside that set into question marks; each line
            // ends with a line feed.
            byte[] data = (text + "\n").getBytes(StandardCharsets.ISO_8859_1);
            out.write(data, 0, data.length);
            return this;
        }

        Ticket divider() {
            // Builds 48 dashes by swapping the NUL characters of a new char array for dashes.
            return line(new String(new char[WIDTH]).replace('\0', '-'));
        }

        /**
         * Right-aligns the amount in 48 columns. Example: "2 x Burger" (10 chars) and 12.5,
         * formatted "12.50" (5 chars), get 48 - 10 - 5 = 33 spaces. Text of 43 or more characters
         * still gets one space, and the line then runs past the width. Locale.UK keeps the decimal
         * point on any device locale.
         */
        Ticket amountLine(String text, Float amount) {
            if (amount == null) return line(text);
            String value = String.format(Locale.UK, "%.2f", amount);
            int spaces = Math.max(1, WIDTH - text.length() - value.length());
            return line(text + new String(new char[spaces]).replace('\0', ' ') + value);
        }

        // Raster image (GS v 0), dark pixels printed
        Ticket logo(Bitmap logo) {
            // Example: a 576 x 288 logo becomes 384 x 192, since 288 * 384 / 576 = 192; narrower
            // logos are used as they are.
            Bitmap bitmap = logo.getWidth() > LOGO_WIDTH
                    ? Bitmap.createScaledBitmap(logo, LOGO_WIDTH, logo.getHeight() * LOGO_WIDTH / logo.getWidth(), false) : logo;
            // Rounds up to whole bytes of eight dots: 100 dots need 13 bytes, and the last four
            // bits stay blank.
            int widthBytes = (bitmap.getWidth() + 7) / 8;
            int height = bitmap.getHeight();
            // GS v 0 in mode 0 takes the width in bytes and the height in dots, each as low byte
            // then high byte: 48 bytes give 48, 0 and 192 rows give 192, 0.
            bytes(0x1D, 'v', '0', 0, widthBytes % 256, widthBytes / 256, height % 256, height / 256);
            for (int y = 0; y < height; y++) {
                for (int xByte = 0; xByte < widthBytes; xByte++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xByte * 8 + bit;
                        if (x < bitmap.getWidth()) {
                            int pixel = bitmap.getPixel(x, y);
                            // Weighted grey level from 0 to 255: (50,50,50) gives 50 and prints,
                            // (200,200,200) gives 200 and stays blank. Pixels with alpha of 127 or
                            // less stay blank, so transparent areas do not print.
                            int luminance = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                            // The leftmost pixel of each group of eight sets the most significant
                            // bit.
                            if (Color.alpha(pixel) > 127 && luminance < 128) value |= 0x80 >> bit;
                        }
                    }
                    out.write(value);
                }
            }
            return this;
        }

        byte[] cut() {
            // Three line feeds, then the GS V cut command; the returned array holds every byte
            // written since the constructor's reset.
            bytes('\n', '\n', '\n', 0x1D, 'V', 66, 0);
            return out.toByteArray();
        }

        private Ticket bytes(int... values) {
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so char literals and
            // values up to 255 each go in as one byte.
            for (int value : values) out.write(value);
            return this;
        }
    }
}
