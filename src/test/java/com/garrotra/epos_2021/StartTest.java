/*
 * End-to-end checks of logging in and of the order screen. Two tests go through login against a
 * StandInServer and read the tables list or the error text; the third skips login, writes an order
 * tree straight into Room and opens NewOrderActivity on it.
 */
package com.garrotra.epos_2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.R;
import com.garrotra.epos_2021.activities.LoginActivity;
import com.garrotra.epos_2021.activities.MainActivity;
import com.garrotra.epos_2021.activities.NewOrderActivity;
import com.garrotra.epos_2021.daos.AppDatabase;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderItemAddon;
import com.garrotra.epos_2021.models.OrderItemIngredient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.StandInServer;

public class StartTest extends AppTestBase {

    @Test
    public void loginOpensTheFirstFloorsTablesAndStartsTheSync() throws Exception {
        MainActivity main = loginAndOpenMain().get();
        RecyclerView tables = main.findViewById(R.id.rvItemsTables);
        waitForTables(tables, 4);
        assertEquals("Ground Floor", main.getTitle().toString());
        assertEquals("T1", text(tables.getChildAt(0), R.id.tvTableNumber));
        assertEquals("Vacant", tableStatus(tables, 0));
        assertEquals("Order Taken", tableStatus(tables, 1));
        // Login also stores the user in preferences.
        assertEquals("manager", MyApp.getInstance().myPreferences.getLoggedInUser().username);
        // The sync service starts only after the first floor is checked, and stays running through
        // the floor switch below.
        startSyncService();

        // The menu opens the other floor
        shadowOf(main).clickMenuItem(101);
        Host.waitUntil(() -> "Terrace".contentEquals(main.getTitle()));
        // Looked up again after the switch, so the assertions read whichever list holds that id
        // now.
        RecyclerView terrace = main.findViewById(R.id.rvItemsTables);
        waitForTables(terrace, 2);
        assertEquals("T5", text(terrace.getChildAt(0), R.id.tvTableNumber));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusalAndStaysOnLogin() throws Exception {
        // The login helper is not used, since it would wait for a login screen that stays open.
        server = StandInServer.start();
        LoginActivity login = Host.submitLogin(server.url, "manager", "wrong");
        TextView tvError = login.findViewById(R.id.tvError);
        // Any error text means the server's answer has been shown.
        Host.waitUntil(() -> tvError.getText().length() > 0);
        assertEquals("Invalid username or password", tvError.getText().toString());
        assertFalse(login.isFinishing());
        // A refused login stores no user.
        assertEquals(null, MyApp.getInstance().myPreferences.getLoggedInUser());
    }

    @Test
    public void orderScreenShowsTheStoredOrderWithItsItemsAndWhatIsDue() {
        AppDatabase db = MyApp.getInstance().appDatabase;
        Order order = new Order();
        order.table_number = "T2";
        order.no_guest = "3";
        order.order_status = "Order Taken";
        order.total = 22f;
        order.total_paid = 5f;
        // Each insert returns the new row's SQLite id, cast to int and used as the parent key of
        // the next row: item to order through _order_id, addon and ingredient to item through
        // _order_item_id.
        order._id = (int) db.orderDao().insert(order);
        OrderItem item = new OrderItem();
        item._order_id = order._id;
        item.name = "Burger";
        item.quantity = 2;
        // The item total is set with no price, and the screen prints this 22.00 as the line
        // amount.
        item.total = 22f;
        item._id = (int) db.orderItemDao().insert(item);
        OrderItemAddon addon = new OrderItemAddon();
        addon._order_item_id = item._id;
        addon.name = "Cheese";
        addon.quantity = 1;
        db.orderItemAddonDao().insert(addon);
        OrderItemIngredient ingredient = new OrderItemIngredient();
        ingredient._order_item_id = item._id;
        ingredient.name = "No onion";
        db.orderItemIngredientDao().insert(ingredient);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOrderActivity.class)
                .putExtra("order", "{_id:" + order._id + "}").putExtra("destination", "pay_bill");
        NewOrderActivity screen = Robolectric.buildActivity(NewOrderActivity.class, intent).setup().get();
        assertEquals("Pay bill", screen.getTitle().toString());
        assertEquals("Table T2  3 guests\nOrder Taken", text(screen.getWindow().getDecorView(), R.id.tvOrderDetails));
        // Addons print with a plus and ingredients with a minus, indented three spaces under their
        // item.
        assertEquals("2 x Burger  22.00\n   + 1 x Cheese\n   - No onion\n", text(screen.getWindow().getDecorView(), R.id.tvItems));
        // Due is total minus paid: 22.00 - 5.00 = 17.00.
        assertEquals("Total 22.00\nPaid 5.00\nDue 17.00", text(screen.getWindow().getDecorView(), R.id.tvTotals));
    }
}
