/*
 * Order detail screen. It decodes the Order JSON from the intent and, when the order has a
 * positive local _id, replaces it with the stored order and its items, addons and ingredients from
 * Room. It renders three texts: table and status, item lines, and totals. The title is "Pay bill"
 * only when the destination extra is "pay_bill".
 */
package com.garrotra.epos_2021.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.garrotra.R;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.daos.relations.OrderItemWithAddonsIngredients;
import com.garrotra.epos_2021.daos.relations.OrderWithItems;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;

import java.util.Locale;

// Shows the order it is given (extras "order", optional "destination" "pay_bill"), read from the database when it has an _id
public class NewOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);
        setTitle("pay_bill".equals(getIntent().getStringExtra("destination")) ? "Pay bill" : "Order");
        Order order = new Gson().fromJson(getIntent().getStringExtra("order"), Order.class);
        // An _id of 0 or less means the order is not stored locally; it is then shown without any
        // item lines.
        OrderWithItems orderWithItems = order._id > 0 ? MyApp.getInstance().appDatabase.orderDao().orderWithItems(order._id) : null;
        StringBuilder items = new StringBuilder();
        if (orderWithItems != null) {
            // The stored row replaces the passed order, so the header and totals come from the
            // database.
            order = orderWithItems.order;
            for (OrderItemWithAddonsIngredients item : orderWithItems.orderItems) {
                // Items flagged is_delete are left out of the list.
                if (item.orderItem.is_delete) continue;
                // Locale.UK keeps a dot as the decimal sign; quantity 2, name "Cola" and total 3.5
                // give "2 x Cola  3.50".
                items.append(String.format(Locale.UK, "%d x %s  %.2f\n", item.orderItem.quantity, item.orderItem.name, item.orderItem.total));
                for (OrderItemAddon addon : item.orderItemAddons) {
                    items.append("   + ").append(addon.quantity).append(" x ").append(addon.name).append('\n');
                }
                for (OrderItemIngredient ingredient : item.orderItemIngredients) {
                    items.append("   - ").append(ingredient.name).append('\n');
                }
            }
        }
        ((TextView) findViewById(R.id.tvOrderDetails)).setText(String.format(Locale.UK, "Table %s  %s guests\n%s",
                order.table_number, order.no_guest, order.order_status));
        ((TextView) findViewById(R.id.tvItems)).setText(items.toString());
        ((TextView) findViewById(R.id.tvTotals)).setText(String.format(Locale.UK, "Total %.2f\nPaid %.2f\nDue %.2f",
                order.total, order.total_paid, order.total - order.total_paid));
    }
}
