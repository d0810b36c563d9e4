/*
 * Builds the order history for a date range under the app lock: local orders, archived or not, are
 * filtered by type and search text, then grouped by day, each day with orders giving a date header
 * string followed by its orders. It also refreshes the failed order count on the manager and,
 * after the lock is released, runs the callback on the main thread with the list and that count.
 */
package com.garrotra.epos_2021.socket_manage

import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.comman.CommonFunctions
import com.garrotra.epos_2021.models.Order
import com.garrotra.epos_2021.utils.Constants
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// filterType: 0 for every order, else the order type id the list keeps
internal class OrderSyncInDatabaseManagerUpdateEposOrderHistoryClosure(
    private val filterType: Int,
    private val fromDate: Date,
    private val manager: OrderSyncInDatabaseManager,
    private val toDate: Date,
    private val localObjects: ArrayList<Any>,
    private val searchString: AtomicReference<String?>,
    private val myApp: MyApp,
    private val isArchived: Boolean,
    private val isFromTableFilter: Boolean,
    private val onResponseCallBack: (ArrayList<Any>, Int) -> Unit,
    private var failedOrderCount: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        myApp.lockThread()
        try {
            val orders = myApp.appDatabase.orderDao().list(isArchived).filter { matches(it) }
            for (day in manager.getDatesRangeJava7(fromDate, toDate, 1)) {
                val dayText = CommonFunctions.convertMsToDesiredFormat(day.time, Constants.YYYY_MM_DD)
                // An order belongs to a day when its created_at text begins with that day in
                // YYYY_MM_DD form; a null created_at matches no day.
                val dayOrders = orders.filter { it.created_at?.startsWith(dayText) == true }
                if (dayOrders.isNotEmpty()) {
                    // The header is the day in DD_MM_YYYY form; days without orders get no header.
                    localObjects.add(CommonFunctions.convertMsToDesiredFormat(day.time, Constants.DD_MM_YYYY))
                    localObjects.addAll(dayOrders)
                }
            }
            failedOrderCount = myApp.appDatabase.orderDao().failedOrder()
            manager.failedOrderCount = failedOrderCount
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            myApp.releaseThread()
        }
        // Runs even after an exception, with the rows added so far and the count given at
        // construction.
        withContext(Dispatchers.Main) {
            onResponseCallBack(localObjects, failedOrderCount)
        }
    }

    private fun matches(order: Order): Boolean {
        if (filterType != 0 && order.order_type_id != filterType.toString()) return false
        val search = searchString.get()
        if (search.isNullOrBlank()) return true
        // A table filter needs the whole table number, ignoring case; any other search matches
        // part of the display id, customer name, server id or unique_id.
        return if (isFromTableFilter) order.table_number.equals(search.trim(), ignoreCase = true)
        else listOf(order.display_order_id, order.customer_name, order.id, order.unique_id)
            .any { it?.contains(search.trim(), ignoreCase = true) == true }
    }
}
