/*
 * Coroutine body that saves a received table into the local database while holding the app lock,
 * then broadcasts SOCKET_TABLE_UPDATE inside the app and calls onStoreComplete. An exception is
 * printed and skips both the broadcast and the callback, but the lock is still released.
 */
package com.garrotra.epos_2021.socket_manage

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.comman.Validators
import com.garrotra.epos_2021.models.Table
import com.garrotra.epos_2021.utils.Constants
import kotlinx.coroutines.CoroutineScope

internal class OrderSyncInDatabaseManagerStoreTableInDatabaseClosure(
    private val myApp: MyApp,
    private val table: Table,
    private val onStoreComplete: () -> Unit,
    private val manager: OrderSyncInDatabaseManager
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        myApp.lockThread()
        try {
            // The sender's _last_order_id is its own database's: link the table to this device's copy of that order
            val lastOrder = if (Validators.isNullOrEmpty(table.last_order_id)) null
            else myApp.appDatabase.orderDao().viewByUniqueId(table.last_order_id)
            // With no last order, or none stored here under that unique_id, the link is 0.
            table._last_order_id = lastOrder?._id ?: 0
            myApp.appDatabase.tableDao().insert(table)
            LocalBroadcastManager.getInstance(myApp).sendBroadcast(Intent(Constants.SOCKET_TABLE_UPDATE))
            onStoreComplete()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            myApp.releaseThread()
        }
    }
}
