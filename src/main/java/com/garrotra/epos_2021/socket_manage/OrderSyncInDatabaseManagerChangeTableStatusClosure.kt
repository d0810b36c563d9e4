/*
 * Coroutine body that gives the table of an order a new status id and status text, unlocks it,
 * saves it locally and emits it on the socket. When the new status equals the Vacant status text,
 * ignoring case, the table's link to its last order is cleared.
 */
package com.garrotra.epos_2021.socket_manage

import com.google.gson.Gson
import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.models.Order
import com.garrotra.epos_2021.utils.Constants
import kotlinx.coroutines.CoroutineScope

internal class OrderSyncInDatabaseManagerChangeTableStatusClosure(
    private val myApp: MyApp,
    private val order: Order,
    private val tableStatusId: String,
    private val status: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no stored table for the order's table_id, nothing is saved or sent.
        val table = myApp.appDatabase.tableDao().view(order.table_id) ?: return
        table.locked = false
        table.status = status
        table.table_status_id = tableStatusId
        // If no Vacant status is found, the comparison is false and the last order link is kept.
        if (table.status.equals(myApp.findStatus("Vacant")?.status, ignoreCase = true)) {
            table.last_order_id = null
            table._last_order_id = 0
            table.last_order_created_at = null
        }
        table.updater_id = myApp.myPreferences.loggedInUser.id
        myApp.appDatabase.tableDao().insert(table)
        myApp.emitDataInSocket(Gson().toJson(table), Constants.UPDATE_TABLE, false)
    }
}
