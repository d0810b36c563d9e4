/*
 * Checks the bytes that TicketPrinter.orderTicket builds for one fixed order by reading them back
 * as text and matching lines. A shared helper turns the print-total, kitchen, table-or-order and
 * date-time choices into a ticket, and each test flips some of them. The bill shows items, totals,
 * the paid title and the footer. With totals hidden, amounts and the time drop out, and a kitchen
 * ticket keeps totals but drops payment and footers. A last test feeds a tiny bitmap logo and
 * looks for its raster command.
 */
package com.garrotra.epos_2021.comman.printer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

// What a ticket holds, as the settings ask
@RunWith(RobolectricTestRunner.class)
public class TicketPrinterTest {

    /**
     * Builds one Burger line with quantity 2 and total 21, carrying one addon and one ingredient,
     * in an order whose sub total, total and total paid are all 21.
     */
    private static Order order() {
        OrderItemAddon addon = new OrderItemAddon();
        addon.name = "Cheese";
        addon.quantity = 1;
        OrderItemIngredient ingredient = new OrderItemIngredient();
        ingredient.name = "No onion";
        OrderItem item = new OrderItem();
        item.name = "Burger";
        item.quantity = 2;
        item.total = 21f;
        item.order_item_addons = new ArrayList<>();
        item.order_item_addons.add(addon);
        item.order_item_ingredients = new ArrayList<>();
        item.order_item_ingredients.add(ingredient);
        Order order = new Order();
        order.id = "42";
        order.table_number = "T2";
        order.sub_total = 21f;
        order.total = 21f;
        order.total_paid = 21f;
        order.order_items = new ArrayList<>();
        order.order_items.add(item);
        return order;
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so printer command bytes survive as text and
     * the regexes see the lines as printed; the settings map supplies only the paid title that the
     * bill is expected to show.
     */
    private static String ticket(boolean printTotal, boolean kitchen, String tableOrOrderId, String dateTimeMode) {
        HashMap<String, String> settings = new HashMap<>();
        settings.put("paid_payment_title", "PAID");
        return new String(TicketPrinter.orderTicket(null, "Bistro", "Bill", "Header", 1, tableOrOrderId, dateTimeMode, order(),
                false, printTotal, "Footer A", null, null, settings, kitchen, false), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void billShowsItemsWithAddonsAndIngredientsTotalsPaymentAndFooters() {
        String bill = ticket(true, false, "table", "yes");
        assertTrue(bill.contains("Table: T2\n"));
        // The addon line is indented by three spaces and a plus, the ingredient by three spaces
        // and a dash, both under their item, with the item total right after padding.
        assertTrue(bill.matches("(?s).*2 x Burger +21\\.00\n   \\+ 1 x Cheese\n   - No onion\n.*"));
        assertTrue(bill.matches("(?s).*Total +21\\.00\n.*PAID\n.*Footer A\n.*"));
        // Date-time mode "yes" adds a stamp of day-month-year, then a 12-hour time with AM or PM.
        assertTrue(bill.matches("(?s).*\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M\n.*"));
    }

    @Test
    public void totalsHiddenWhenTheSettingSaysSo() {
        String ticket = ticket(false, false, "order", "no");
        assertTrue(ticket.contains("Order: 42\n"));
        assertTrue(ticket.contains("2 x Burger\n"));
        assertFalse(ticket.contains("21.00"));
        assertFalse(ticket.contains("Total"));
        assertFalse(ticket.matches("(?s).*\\d\\d:\\d\\d [AP]M.*"));
    }

    @Test
    public void kitchenTicketHasNoPaymentOrFooters() {
        String ticket = ticket(true, true, "table", "yes");
        assertTrue(ticket.contains("Total"));
        assertFalse(ticket.contains("PAID"));
        assertFalse(ticket.contains("Footer A"));
    }

    @Test
    public void logoIsPrintedAsARasterOfItsDarkPixels() {
        Bitmap logo = Bitmap.createBitmap(9, 1, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.WHITE);
        logo.setPixel(0, 0, Color.BLACK);
        logo.setPixel(8, 0, Color.BLACK);
        byte[] bill = TicketPrinter.orderTicket(logo, null, null, null, 0, null, "no", order(),
                false, false, null, null, null, null, false, false);
        // GS v 0, 2 bytes wide, 1 dot high, then the dots
        byte[] raster = {0x1D, 'v', '0', 0, 2, 0, 1, 0, (byte) 0x80, (byte) 0x80};
        // A 9-dot row needs 2 bytes, since 9 rounds up to 16 bits; dot 0 is the top bit of the
        // first byte and dot 8 the top bit of the second, so both bytes read 0x80.
        assertTrue(new String(bill, StandardCharsets.ISO_8859_1).contains(new String(raster, StandardCharsets.ISO_8859_1)));
        // With the kitchen flag set, the same logo yields no raster command at all.
        assertFalse(new String(TicketPrinter.orderTicket(logo, null, null, null, 0, null, "no", order(),
                false, false, null, null, null, null, true, false), StandardCharsets.ISO_8859_1).contains("v0"));
    }
}
