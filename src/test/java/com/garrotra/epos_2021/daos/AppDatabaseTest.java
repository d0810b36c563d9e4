/*
 * Exercises the DAOs of the app's shared database through small insert helpers for orders, splits,
 * items and payments. Each helper returns the row id, which the next ones use as the local keys
 * _order_id and _order_split_id. The tests then call DAO update queries and read back split totals
 * and paid amounts, a table's last order, the count of orders not uploaded, the item sub total and
 * the items bound for a kitchen.
 */
package com.garrotra.epos_2021.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.OrderItem;
import com.garrotra.epos_2021.models.OrderPayment;
import com.garrotra.epos_2021.models.OrderSplit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void database() {
        // The database is taken from the application object rather than built here, so these
        // queries run on the same instance the app code uses.
        db = MyApp.getInstance().appDatabase;
    }

    private int order(String uniqueId, String tableId, String statusId) {
        Order order = new Order();
        order.unique_id = uniqueId;
        order.id = uniqueId;
        order.table_id = tableId;
        order.order_status_id = statusId;
        // The long row id from insert is cast to int and serves as the local _id that the other
        // helpers link to.
        return (int) db.orderDao().insert(order);
    }

    private OrderItem item(int orderId, int splitId, float price, int quantity, String prepLocationId, boolean deleted) {
        OrderItem item = new OrderItem();
        item._order_id = orderId;
        item._order_split_id = splitId;
        item.price = price;
        item.quantity = quantity;
        // total is price times quantity, for example 4 x 2 = 8.
        item.total = price * quantity;
        item.preparation_location_id = prepLocationId;
        item.is_delete = deleted;
        item._id = (int) db.orderItemDao().insert(item);
        return item;
    }

    private int split(int orderId, String id, String name) {
        OrderSplit split = new OrderSplit();
        split._order_id = orderId;
        split.id = id;
        // Every split points at the order with id "order-1", which is the id that find uses to
        // look splits up.
        split.order_id = "order-1";
        split.group_name = name;
        return (int) db.orderSplitDao().insert(split);
    }

    private void payment(int orderId, int splitId, float amount) {
        OrderPayment payment = new OrderPayment();
        payment._order_id = orderId;
        payment._order_split_id = splitId;
        payment.amount = amount;
        db.orderPaymentDao().insert(payment);
    }

    @Test
    public void splitsTotalAndPaidAmountsComeFromTheirItemsAndPayments() {
        int orderId = order("order-1", "2", "2");
        int splitA = split(orderId, "s1", "A");
        int splitB = split(orderId, "s2", "B");
        item(orderId, splitA, 4f, 2, "1", false);
        item(orderId, splitA, 10f, 1, "1", true);
        item(orderId, splitB, 3f, 1, "1", false);
        payment(orderId, splitA, 5f);
        payment(orderId, splitA, 2f);

        OrderSplitDao splits = db.orderSplitDao();
        // For split A, the 4 x 2 item counts 8 and the deleted item of 10 is left out. Split B
        // holds one item of 3.
        splits.updateTotalAmount(orderId, splitA);
        splits.updateTotalAmount(orderId, splitB);
        // Called with only the order id, this refreshes the paid amount of every split of the
        // order: A gets 5 + 2 = 7 and B, with no payments, gets 0.
        splits.updatePaidAmount(orderId);
        OrderSplit a = splits.find("order-1", "A");
        assertEquals(8f, a.total, 0.001);
        assertEquals(7f, a.paid_amount, 0.001);
        assertEquals(3f, splits.view(splitB).total, 0.001);
        assertEquals(0f, splits.view(splitB).paid_amount, 0.001);
        // One split's payments reach that split alone
        payment(orderId, splitB, 3f);
        splits.updatePaidAmount(orderId, splitB);
        assertEquals(3f, splits.view(splitB).paid_amount, 0.001);
        assertEquals(7f, splits.view(splitA).paid_amount, 0.001);

        // Keeps only the split whose id is in the list (s2) and deletes the order's others, so A
        // is gone and one split remains on the order.
        splits.deleteOtherIdsButNotThis(orderId, Collections.singletonList("s2"));
        assertNull(splits.find("order-1", "A"));
        assertEquals(1, db.orderDao().orderWithItems(orderId).orderSplits.size());
    }

    @Test
    public void lastOrderOfATableIsItsNewestOpenOne() {
        int open = order("open", "2", "2");
        order("completed", "2", "5");
        order("rejected", "2", "10");
        order("other-table", "3", "2");
        // The status-2 order on table 2 is returned although the orders with status 5 and 10 were
        // inserted after it; the table-3 order is never considered, and a table with no orders
        // gives null.
        assertEquals(open, db.orderDao().findLastOrderOfTable("2")._id);
        assertNull(db.orderDao().findLastOrderOfTable("4"));
    }

    @Test
    public void failedOrdersAreThoseNotUploaded() {
        order("local-1", "2", "2");
        order("local-2", "2", "2");
        db.orderDao().updateIsUploadedOnServer("local-1");
        // Marking local-1 as uploaded leaves only local-2 counted.
        assertEquals(1, db.orderDao().failedOrder());
    }

    @Test
    public void itemTotalsAndSubTotalLeaveOutDeletedItems() {
        int orderId = order("order-1", "2", "2");
        OrderItem burger = item(orderId, 0, 9.5f, 2, "1", false);
        item(orderId, 0, 20f, 1, "1", true);
        // The expected sub total of 22 differs from the burger's own 19 (9.5 x 2), so it reflects
        // the values given here, while the deleted item of 20 is not added.
        db.orderItemDao().updateOrderItemTotal(burger._id, 2f, 1f);
        assertEquals(22f, db.orderDao().getItemSubTotal(orderId), 0.001);
    }

    @Test
    public void kitchenTicketsLeaveOutItemsAlreadySent() {
        int orderId = order("order-1", "2", "2");
        OrderItem sent = item(orderId, 0, 1f, 1, "1", false);
        sent.sent_to_kitchen = true;
        db.orderItemDao().update(sent);
        item(orderId, 0, 2f, 1, "1", false);
        item(orderId, 0, 3f, 1, "2", false);
        // Location 1 has two items, one already sent, so the kitchen query returns one and the
        // plain query two; the item at location 2 is in neither result.
        assertEquals(1, db.orderItemDao().orderItemsForPrepLocationsKitchen(orderId, "1").size());
        assertEquals(2, db.orderItemDao().orderItemsForPrepLocations(orderId, "1").size());
    }
}
