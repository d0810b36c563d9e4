/*
 * Checks the online orders screen and the adapter behind it. One test logs in, opens the screen
 * through menu item 1, and taps action cards to move an order from pending to accepted and then to
 * delivered. After each tap it checks both the regrouped rows and the status the server holds. The
 * other test binds cards straight from the adapter for hand-built orders and checks each card's
 * colour, payment text, pre-order label and type label, and then how a reused holder behaves.
 * rows() flattens the adapter's data into header titles and customer names, so a whole grouping
 * can be compared as one list.
 */
package com.garrotra.epos_2021.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.R;
import com.garrotra.epos_2021.AppTestBase;
import com.garrotra.epos_2021.activities.MainActivity;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.online.adapters.OnlineOrdersAdapter;
import com.garrotra.epos_2021.online.models.OrderDetail;
import com.garrotra.epos_2021.online.models.OrderStatusIndicatorHeader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

// Today's online orders from the main menu
public class OnlineOrdersTest extends AppTestBase {

    // Headers and customers as listed
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Reads the adapter's ordersList directly, so this reflects the data behind the list
        // rather than the views that happen to be attached. Every entry must be an OrderDetail or
        // an OrderStatusIndicatorHeader; any other type fails the cast.
        for (Object row : ((OnlineOrdersAdapter) list.getAdapter()).ordersList) {
            rows.add(row instanceof OrderDetail ? ((OrderDetail) row).customer_name : ((OrderStatusIndicatorHeader) row).title);
        }
        return rows;
    }

    @Test
    public void actionCardMovesAnOrderToItsNextStatus() throws Exception {
        MainActivity main = loginAndOpenMain().get();
        shadowOf(main).clickMenuItem(1);
        // Waits for more than three child views so that the rows tapped below exist. Child 1 is
        // then the first pending order, Ann Lee.
        Host.waitUntil(() -> main.findViewById(R.id.rvList) != null && ((RecyclerView) main.findViewById(R.id.rvList)).getChildCount() > 3);
        RecyclerView list = main.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("Pending", "Ann Lee", "Cy Moss", "Accepted", "Bob Ray", "Delivered", "Di Park"), rows(list));
        assertEquals("Tap to view", text(list.getChildAt(1), R.id.tvAction));

        // Ann Lee's action moves her under Accepted, ahead of Bob Ray. That puts her at child 3
        // (Pending, Cy Moss, Accepted, Ann Lee), so the next tap targets the same order.
        list.getChildAt(1).findViewById(R.id.cvAction).performClick();
        Host.waitUntil(() -> rows(list).equals(Arrays.asList("Pending", "Cy Moss", "Accepted", "Ann Lee", "Bob Ray", "Delivered", "Di Park")));
        // The test reads the first entry of the server's online orders array as the order that was
        // tapped.
        assertEquals("accepted", server.get("/online-orders/").getAsJsonArray().get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("Mark as delivered", text(list.getChildAt(3), R.id.tvAction));

        list.getChildAt(3).findViewById(R.id.cvAction).performClick();
        // Once delivered, Ann Lee is listed under Delivered ahead of Di Park.
        Host.waitUntil(() -> rows(list).equals(Arrays.asList("Pending", "Cy Moss", "Accepted", "Bob Ray", "Delivered", "Ann Lee", "Di Park")));
        assertEquals("delivered", server.get("/online-orders/").getAsJsonArray().get(0).getAsJsonObject().get("status").getAsString());
    }

    /**
     * Every case uses the customer name Ann and varies only these fields; all other fields keep
     * the model's defaults.
     */
    private static OrderDetail order(String type, String status, String paymentStatus, String deliveryDate, String preparation) {
        OrderDetail order = new OrderDetail();
        order.customer_name = "Ann";
        order.order_type = type;
        order.status = status;
        order.payment_status = paymentStatus;
        order.delivery_date = deliveryDate;
        order.preparation = preparation;
        return order;
    }

    @Test
    public void cardsShowPreOrdersDelaysPaymentAndTheOrderTypesColour() throws Exception {
        while (CommonFunctions.getCurrentTimeFormatted("hh:mm a").equals("12:00 AM")) Thread.sleep(1000);
        // The activity serves only as the context for inflating cards and resolving colours, so no
        // login or server is needed here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cases cover a pending delivery with a past date, a pickup, a delivery dated far in
        // the future, an order with no type, date or preparation time, and an accepted collection
        // whose preparation time has passed.
        ArrayList<Object> orders = new ArrayList<>(Arrays.asList(
                order("delivery", "pending", "u", "2026-01-01", "11:59 PM"),
                order("pickup", "pending", "p", "2026-01-01", "11:59 PM"),
                order("delivery", "pending", "u", "2099-12-31", "11:59 PM"),
                order(null, "pending", "u", null, null),
                order("collection", "accepted", "p", "2026-01-01", "12:00 AM")));
        OnlineOrdersAdapter adapter = new OnlineOrdersAdapter(activity, orders, null);
        // Each column 0 value is a colour name and also serves as the assertion message. "u"
        // becomes Unpaid and "p" becomes Paid, a null label means the pre-order view must be
        // hidden, and a null type is shown as Dine in while pickup is shown as Collection.
        String[][] expected = {
                // colour, payment, pre-order label, type
                {"orders_card_bg_green", "Unpaid", null, "Delivery"},
                {"orders_card_bg_indigo", "Paid", null, "Collection"},
                {"orders_card_bg_orange", "Unpaid", "Pre-order: 31/12/2099", "Delivery"},
                {"orders_card_bg_amber", "Unpaid", null, "Dine in"},
                {"orders_card_bg_delay", "Paid", "Delayed", "Collection"}};
        // Runs parallel to column 0 of expected and is resolved through ContextCompat so it can be
        // compared with the card's ColorDrawable.
        int[] colours = {R.color.orders_card_bg_green, R.color.orders_card_bg_indigo, R.color.orders_card_bg_orange,
                R.color.orders_card_bg_amber, R.color.orders_card_bg_delay};
        for (int i = 0; i < orders.size(); i++) {
            // Each case gets a new holder inflated into a new parent, so no earlier binding can
            // leak into the checks.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View card = holder.itemView;
            assertEquals(expected[i][0], ContextCompat.getColor(activity, colours[i]),
                    ((ColorDrawable) card.findViewById(R.id.llMainView).getBackground()).getColor());
            assertEquals(expected[i][0], expected[i][1], text(card, R.id.tvStatus));
            // The pre-order label must be visible exactly when the case has expected text for it.
            assertEquals(expected[i][0], expected[i][2] != null, card.findViewById(R.id.tvPreOrder).getVisibility() == View.VISIBLE);
            if (expected[i][2] != null) assertEquals(expected[i][2], text(card, R.id.tvPreOrder));
            assertEquals(expected[i][0], expected[i][3], text(card, R.id.tvOrderStatus));
        }
        // A card that showed a delivered order acts again when it shows a pending one
        orders.add(order("delivery", "delivered", "p", "2026-01-01", "06:00 PM"));
        // The holder is first bound to the delivered order at index 5 and then rebound to the
        // pending order at index 0. This shows that the action card's enabled state is reset on
        // rebinding rather than carried over from the delivered order.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(5));
        adapter.onBindViewHolder(reused, 5);
        adapter.onBindViewHolder(reused, 0);
        assertTrue(reused.itemView.findViewById(R.id.cvAction).isEnabled());
    }
}
