/*
 * Stores a batch of server orders into the local database as a suspending body run with its
 * coroutine scope. While holding the app's thread lock, it walks each order and skips any whose
 * update time and totals match the stored copy. For the rest it upserts the customer, the order
 * row, its table, splits, payments, and items with their addons and ingredients, then recomputes
 * the order's subtotal and total. Afterwards it refreshes the failed-order count, runs the
 * completion callback, sends local broadcasts, cancels the scope and may print the last stored
 * order.
 */
package com.garrotra.epos_2021.socket_manage

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.comman.Validators
import com.garrotra.epos_2021.models.Order
import com.garrotra.epos_2021.utils.Constants
import com.garrotra.epos_2021.utils.LogUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Invoked like a lambda taking the scope it runs in; the manager receives the failed count and
 * supplies the position for the order broadcast.
 */
internal class OrderSyncInDatabaseManagerStoreLocalDatabaseProcessClosure(
    private val myApp: MyApp,
    private val newOrders: ArrayList<Order>,
    private val manager: OrderSyncInDatabaseManager,
    private val onStoreComplete: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Paired with releaseThread in the finally block, which runs on both normal and failing
        // exits of the try.
        myApp.lockThread()
        try {
            // Set when any stored order carried a table, and only then is the table broadcast
            // sent.
            var tableUpdated = false
            // Holds the last order whose loop body finished without an exception; only this one is
            // considered for printing.
            var recentOrder: Order? = null
            val db = myApp.appDatabase

            // One order that fails to store does not stop the rest
            for (newOrder in newOrders) try {
                Log.e("ordertable", "tableis "+Gson().toJson(newOrder.table))

                // Set before any write so the inserted or updated order row carries the flag.
                newOrder.is_uploaded_on_server = true

                val dbOrder = db.orderDao().viewByUniqueId(newOrder.unique_id)

                // Skip orders that are unchanged since the last stored version
                if (dbOrder?.updated_at != null) {
                    // Case-insensitive match on updated_at plus equal total and total_paid; if the
                    // incoming updated_at is null the comparison fails and the order is stored
                    // anyway.
                    if (dbOrder.updated_at!!.lowercase(Locale.ROOT) == newOrder.updated_at?.lowercase(Locale.ROOT) && dbOrder.total == newOrder.total && dbOrder.total_paid == newOrder.total_paid) {
                        LogUtils.e("Continuing...")
                        continue
                    }
                }



                //Customer handing
                var dbCustomerID = 0
                val dbCustomer = db.customerDao().view(newOrder.customer_id)


                //IF CUSTOMER NOT FOUND AND NEW ORDER CUSTOMER IS NULL THEN SKIP CUSTOMER PROCESS
                if (dbCustomer == null) {
                    // With no local customer and none sent, the order keeps customer id 0;
                    // otherwise the insert's row id becomes the local customer key.
                    if (newOrder.customer == null) {
                        newOrder.customer_name = null
                    } else {
                        newOrder.customer_name = newOrder.customer!!.name

                        dbCustomerID = db.customerDao().insert(newOrder.customer).toInt()
                    }
                } else {
                    // The sent customer takes the local _id so the update overwrites that row; the
                    // name comes from the sent copy, else from the stored one.
                    val customerID = dbCustomer._id
                    if (newOrder.customer != null) {
                        newOrder.customer!!._id = customerID
                        db.customerDao().update(newOrder.customer)
                    }
                    dbCustomerID = customerID
                    newOrder.customer_name = (newOrder.customer ?: dbCustomer).name
                }
                newOrder._customer_id = dbCustomerID
                if (newOrder.customer != null) {
                    newOrder.customer!!._id = dbCustomerID
                }

                var dbOrderID: Int

                Log.e("dbOrderdbOrder", "ksksks "+dbOrder)
                // The table number is copied from the attached table so the order row holds it
                // directly.
                if (newOrder.table != null) {
                    newOrder.table_number = newOrder.table.number
                }
                Log.e("dbOrderdbOrder", "ksksks_order_id11 "+newOrder.total+" table "+newOrder.table_number)
                if (dbOrder == null) {
                    // A new order takes the row id returned by insert as its local id, which links
                    // splits, payments, items and the table below.
                    newOrder._id = db.orderDao().insert(newOrder).toInt()
                    dbOrderID = newOrder._id

                    Log.e("dbOrderdbOrder", "ksksks_order_id "+dbOrderID)
                } else {
                    val orderId = dbOrder._id
                    newOrder._id = orderId
                    dbOrderID = orderId
                    Log.e("orderorder", "order " + Gson().toJson(newOrder))
                    // Only the uploaded flag is written here for a stored status "5" unless the
                    // incoming status is "10"; every other combination takes the plain update.
                    if (dbOrder.order_status_id.equals("5") && !newOrder.order_status_id.equals("10")) {
                        db.orderDao().updateIsUploadedOnServer(dbOrder.unique_id)
                        // stays completed through the update of its totals below
                        newOrder.order_status_id = dbOrder.order_status_id
                        newOrder.order_status = dbOrder.order_status
                    } else {
                        db.orderDao().update(newOrder)
                    }
                }

                // The order is dropped from the socket manager's not-uploaded list once its row is
                // written.
                myApp.socketManager.removeNotUploadedOrder(newOrder.unique_id)

                if (newOrder.table != null) {
                    // The table records the local id of this order as its last order.
                    newOrder.table._last_order_id = dbOrderID

                    db.tableDao().insert(newOrder.table)
                    tableUpdated = true
                }

                val splitIds = arrayListOf<String>()
                if (newOrder.order_splits != null) {
                    for (orderSplit in newOrder.order_splits!!) {
                        splitIds.add(orderSplit.id)
                        // Splits are linked by local order id and matched to stored rows by
                        // unique_id.
                        orderSplit._order_id = dbOrderID

                        val dbSplit = db.orderSplitDao().viewByUniqueId(orderSplit.unique_id)
                        if (dbSplit == null) {
                            orderSplit._id = db.orderSplitDao().insert(orderSplit).toInt()
                        } else {
                            orderSplit._id = dbSplit._id
                            db.orderSplitDao().update(orderSplit)
                        }
                    }
                }

                val paymentIds = arrayListOf<String>()
                if (newOrder.order_payments != null) {
                    for (orderPayments in newOrder.order_payments!!) {
                        paymentIds.add(orderPayments.id)
                        orderPayments._order_id = dbOrderID
                        // Payments are matched by txn_id; both new and existing ones get the full
                        // update below, which also writes _order_split_id.
                        val dbOrderPayment = db.orderPaymentDao().viewByTransactionId(orderPayments.txn_id)
                        if (dbOrderPayment == null) {
                            orderPayments._id = db.orderPaymentDao().insert(orderPayments).toInt()
                        } else {
                            orderPayments._id = dbOrderPayment._id
                        }
                        // The server split id is resolved to the local split row; splits were
                        // stored just above, so this order's splits can be found.
                        if (!Validators.isNullOrEmpty(orderPayments.order_split_id)) {
                            val split = db.orderSplitDao().view(orderPayments.order_split_id)
                            if (split != null) {
                                orderPayments._order_split_id = split._id
                            }
                        }
                        db.orderPaymentDao().update(orderPayments)
                    }
                }


                if (newOrder.order_items != null) {
                    for (orderItem in newOrder.order_items!!) {
                        // Per-unit sums of addon and ingredient totals, multiplied by item
                        // quantity after both loops.
                        var addonQry = 0f
                        var ingredientQry = 0f
                        orderItem._order_id = dbOrderID

                        var dbOrderItem = myApp.appDatabase.orderItemDao().viewByUniqueId(orderItem.item_unique_id)
                        if (!Validators.isNullOrEmpty(orderItem.order_split_id)) {
                            val split = db.orderSplitDao().view(orderItem.order_split_id)
                            if (split != null) {
                                orderItem._order_split_id = split._id
                            }
                        }
                        var orderItemID: Int
                        if (dbOrderItem == null) {
                            // If the insert throws, orderItemID falls back to 0 and the addon and
                            // ingredient steps below still run with that id.
                            try {
                                orderItemID = db.orderItemDao().insert(orderItem).toInt()
                                orderItem._id = orderItemID
                            } catch (e: Exception) {
                                orderItemID = 0
                            }
                        } else {
                            orderItemID = dbOrderItem._id
                            orderItem._id = orderItemID
                            db.orderItemDao().update(orderItem)
                        }

                        val addonIds = arrayListOf<String>()
                        if (orderItem.order_item_addons != null) {
                            db.orderItemAddonDao().deleteIdWithNullValue(orderItemID)
                            for (addon in orderItem.order_item_addons!!) {
                                addonIds.add(addon.id)
                                addon._order_item_id = orderItemID
                                // Example: quantity 2 at price 1.50 gives 3.00, added to addonQry.
                                addon.total = addon.quantity * addon.price
                                addonQry += addon.total
                                val dbAddon = db.orderItemAddonDao().view(addon.id)
                                if (dbAddon == null) {
                                    addon._id = db.orderItemAddonDao().insert(addon).toInt()
                                } else {
                                    addon._id = dbAddon._id
                                    db.orderItemAddonDao().update(addon)
                                }
                            }
                        }
                        // Runs even when the item carries no addon list, in which case addonIds is
                        // empty.
                        db.orderItemAddonDao().deleteOtherIdsButNotThis(orderItemID, addonIds)


                        if (orderItem.order_item_ingredients != null) {
                            // Ingredient rows for this item go through deleteAll before the
                            // incoming list is written.
                            db.orderItemIngredientDao().deleteAll(orderItemID)

                            for (ingredient in orderItem.order_item_ingredients!!) {
                                ingredient._order_item_id = orderItemID
                                ingredient.total = ingredient.quantity * ingredient.price
                                ingredientQry += ingredient.total

                                val dbIngredient = db.orderItemIngredientDao().view(ingredient.id)
                                if (dbIngredient == null) {
                                    ingredient._id = db.orderItemIngredientDao().insert(ingredient).toInt()
                                } else {
                                    ingredient._id = dbIngredient._id
                                    db.orderItemIngredientDao().update(ingredient)
                                }
                            }
                        }
                        // Example: addons summing 3.00 on an item of quantity 2 give addonQry
                        // 6.00, written by updateOrderItemTotal.
                        ingredientQry *= orderItem.quantity
                        addonQry *= orderItem.quantity

                        myApp.appDatabase.orderItemDao().updateOrderItemTotal(orderItemID, addonQry, ingredientQry)
                    }
                }

                // The subtotal is read back from the database after all items are written,
                // replacing the incoming value.
                newOrder.sub_total = myApp.appDatabase.orderDao().getItemSubTotal(dbOrderID)
                // Example: subtotal 20.00 + gratuity 2.00 + service 1.00 + delivery 0 − discount
                // 3.00 gives 20.00 before rounding.
                val total = newOrder.sub_total + newOrder.gratuity + newOrder.service_charge + newOrder.delivery_charge - newOrder.discount

                newOrder.total = myApp.roundTo(total)
                // For a stored status "5" order this is its only full write, made with the stored
                // status copied in above.
                db.orderDao().update(newOrder)
                recentOrder = newOrder
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.e("localOrdersWithOnlineID", "localOrdersWithOnlineID  newOnlineOrders " + newOrders.size + " parameterOrders " + newOrders.size)
            // The count is kept on the manager and sent as a failed broadcast after every batch,
            // even when all orders were skipped.
            val failedOrderCount = db.orderDao().failedOrder()
            manager.failedOrderCount = failedOrderCount
            myApp.sendFailedBroadcast(failedOrderCount)

            // Runs before either broadcast is sent.
            onStoreComplete()

            if (tableUpdated) {
                val tableIntent = Intent(Constants.SOCKET_TABLE_UPDATE)
                LocalBroadcastManager.getInstance(myApp).sendBroadcast(tableIntent)
            }

            val intent = Intent(Constants.SOCKET_ORDER_UPDATE)
            // The manager's position is passed on so receivers know which list entry the update
            // concerns.
            intent.putExtra(Constants.POSITION, manager.position)
            LocalBroadcastManager.getInstance(myApp).sendBroadcast(intent)

            // Cancels the scope passed to invoke after the broadcasts; the print step below still
            // follows in this call.
            scope.cancel()

            if (recentOrder != null) {
                /**region Print on local device*/
                if (myApp.myPreferences.isLocalDevice) {
                    // Prints only when print_id is 1, the order has items and its status is not
                    // "10".
                    if (recentOrder!!.print_id == 1&&!recentOrder!!.order_items.isNullOrEmpty()&&recentOrder!!.order_status_id != "10") {
                        myApp.printOrderRemoteDevice(recentOrder!!)
                    }
                }
                /**endregion*/
            }

        } catch (e: Exception) {
            // An exception after the loop, such as from the failed-count query, skips the
            // remaining steps; the lock is still released below.
            e.printStackTrace()
        } finally {
            myApp.releaseThread()
        }
    }
}
