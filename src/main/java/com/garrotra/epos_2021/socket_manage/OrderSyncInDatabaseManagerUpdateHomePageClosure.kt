/*
 * Fills the home page list with the local orders of one order type, archived or not, under the app
 * lock, and refreshes the failed order count both here and on the manager. After the lock is
 * released, the callback runs on the main thread with the list and the count, 0 when no count was
 * read.
 */
package com.garrotra.epos_2021.socket_manage

import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.comman.CommonFunctions
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OrderSyncInDatabaseManagerUpdateHomePageClosure(
    private val showPaidOrders: Boolean,
    private val showCompletedOrders: Boolean,
    private val orderTypeId: String,
    private val myApp: MyApp,
    private val isArchived: Boolean,
    private val localObjects: ArrayList<Any>,
    private val failedOrder: AtomicReference<Int?>,
    private val onResponseCallBack: (ArrayList<Any>, Int) -> Unit,
    private val manager: OrderSyncInDatabaseManager
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        myApp.lockThread()
        try {
            for (order in myApp.appDatabase.orderDao().listByType(orderTypeId, isArchived)) {
                // Orders with status id 5 or 10 are left out unless completed orders are shown.
                if (!showCompletedOrders && (order.order_status_id == "5" || order.order_status_id == "10")) continue
                // An order whose orderPaymentStatus is 1 is left out unless paid orders are shown.
                if (!showPaidOrders && CommonFunctions.orderPaymentStatus(order.total, order.total_paid) == 1) continue
                localObjects.add(order)
            }
            failedOrder.set(myApp.appDatabase.orderDao().failedOrder())
            manager.failedOrderCount = failedOrder.get() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            myApp.releaseThread()
        }
        withContext(Dispatchers.Main) {
            onResponseCallBack(localObjects, failedOrder.get() ?: 0)
        }
    }
}
