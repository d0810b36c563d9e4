/*
 * Keeps an in-memory list of orders that are not yet synced, matched by unique_id, and runs Room
 * database work on IO coroutine scopes: storing orders and tables, deleting orders, loading the
 * home page and history lists, and changing table status. Most background work is handed to
 * closure objects that receive this manager, and they share the `scope` field.
 * storeTableInDatabase, updateHomePage and updateEposOrderHistory cancel the previous scope before
 * replacing it, so a newer request stops an older one still in flight. storeLocalDatabaseProcess
 * and changeTableStatus replace the scope without cancelling it. The table-order check runs on its
 * own `scope1`, which deleteOrder cancels.
 */
package com.garrotra.epos_2021.socket_manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.activities.NewOrderActivity
import com.garrotra.epos_2021.fragment.MultipleTableOrderDialog
import com.garrotra.epos_2021.models.Order
import com.garrotra.epos_2021.models.Table
import com.garrotra.epos_2021.utils.Constants
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class OrderSyncInDatabaseManager {

    /**
     * addNotSyncOrders replaces an entry with the same unique_id instead of adding a second copy,
     * and removeSyncOrders takes entries out by unique_id.
     */
    val listOfOrders = ArrayList<Order>()
    var isInsertLastOrders = false
    var isStoreDatabaseIsRunning = false
    private val eventQueue: List<Order> = mutableListOf()
    internal var failedOrderCount = 0
    /**
     * Stays -1 until setPosition is called; deleteOrder puts this value into its update broadcast.
     */
    internal var position = -1
    /**
     * Reassigned by several methods, so any holder of an old reference may be holding a scope that
     * was already cancelled.
     */
    internal var scope = CoroutineScope(Dispatchers.IO)
    private var scope1 = CoroutineScope(Dispatchers.IO)

    fun getPosition(): Int {
        return position
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getFailedOrderCount(): Int {
        return failedOrderCount;
    }

    fun setFailedOrderCount(failedOrderCount: Int) {
        this.failedOrderCount = failedOrderCount;
    }

    /**
     * A matched order moves to the end rather than keeping its slot: with [A, B, C], adding a new
     * B gives [A, C, B].
     */
    fun addNotSyncOrders(order: Order) {
        var index = listOfOrders.indexOfFirst {
            it.unique_id == order.unique_id
        }

        if (index != -1) {
            // If found, remove the old element
            listOfOrders.removeAt(index)

            // Add the updated element at the end
            listOfOrders.add(order)
            println("element was updated.")
        } else {
            // If not found, add the new element at the end
            listOfOrders.add(order)
            println("element was added.")
        }
    }

    private fun removeSyncOrders(orderUniqueId: String) {
        val predicate = OrderSyncInDatabaseManagerRemoveSyncOrdersClosure(orderUniqueId)
        // Removes every element the predicate built from orderUniqueId accepts, not just the first
        // one.
        listOfOrders.removeIf { predicate(it) }
    }


    fun storeOrderInDatabase(
        newOrders: ArrayList<Order>,
        myApp: MyApp,
        isFromNewOrder: Boolean = false,
        onStoreComplete: () -> Unit
    ) {

        // The if guards only the first Log call; the size of listOfOrders is logged even when
        // newOrders is empty.
        if (newOrders.isNotEmpty())
            Log.e("listOfOrders", "listOfOrders11 " + newOrders.size + " listOfOrders " + listOfOrders.size)
        Log.e("listOfOrders", "listOfOrders " + listOfOrders.size)
        // onStoreComplete is wrapped in a closure first, and the wrapper is what the background
        // store receives.
        storeLocalDatabaseProcess(myApp, newOrders, OrderSyncInDatabaseManagerStoreOrderInDatabaseClosure(onStoreComplete))
    }

    fun deleteOrder(uniqueId: String, myApp: MyApp) {
        // Stops any table-order check still running on scope1 before the delete starts.
        scope1.cancel()
        // Its own scope: a check of a table's orders that follows cancels scope1, not this delete
        val deleteScope = CoroutineScope(Dispatchers.IO)
        deleteScope.launch {
            // The update broadcast carries the current position and is sent before the row is
            // deleted by unique_id.
            val intentFilter = Intent(Constants.SOCKET_ORDER_UPDATE)
            intentFilter.putExtra(Constants.POSITION, getPosition())
            LocalBroadcastManager.getInstance(myApp)
                .sendBroadcast(intentFilter)

            myApp.appDatabase.orderDao().deleteByUniqueId(uniqueId)

            // The scope is created for this one delete, so it is cancelled once the work finishes.
            deleteScope.cancel()
        }
    }

    private fun storeLocalDatabaseProcess(
        myApp: MyApp,
        newOrders: ArrayList<Order>,
        onStoreComplete: () -> Unit
    ) {
        // The old scope is not cancelled here, so a store already launched keeps running alongside
        // the new one.
        scope = CoroutineScope(Dispatchers.IO)
        scope.launch(block = OrderSyncInDatabaseManagerStoreLocalDatabaseProcessClosure(myApp, newOrders, this, onStoreComplete))
    }


    fun storeTableInDatabase(table:Table,
        myApp: MyApp,
        onStoreComplete: () -> Unit
    ) {
        // Cancelling first means a home-page or history load still running on the shared scope is
        // stopped by this table store.
        scope.cancel()
        scope = CoroutineScope(Dispatchers.IO)
        scope.launch(block = OrderSyncInDatabaseManagerStoreTableInDatabaseClosure(myApp, table, onStoreComplete, this))
    }

    fun updateHomePage(
        orderTypeId: String,
        myApp: MyApp,
        showPaidOrders: Boolean,
        showCompletedOrders: Boolean,
        isArchived:Boolean,
        onResponseCallBack: (ArrayList<Any>, Int) -> Unit
    ) {
        try {
            // Starts at 0 and is passed to the background closure in an AtomicReference so that
            // code can update the count off the calling thread.
            val failedOrder = AtomicReference<Int?>(0)

            val localObjects = ArrayList<Any>()
            scope.cancel()
            scope = CoroutineScope(Dispatchers.IO)
            scope.launch(block = OrderSyncInDatabaseManagerUpdateHomePageClosure(showPaidOrders,
                    showCompletedOrders, orderTypeId, myApp,isArchived, localObjects, failedOrder, onResponseCallBack, this))
            Log.e("localObjects", "failedOrderCount after ")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateEposOrderHistory( fromDate: Date,toDate:Date,
                       filterType: Int,
                           myApp: MyApp,
                           isFromTableFilter: Boolean, searchQuery:String,isArchived:Boolean, onResponseCallBack: (ArrayList<Any>, Int) -> Unit
    ) {

        // The search text goes to the closure in an AtomicReference, and the closure's last
        // argument starts at 0.
        val searchString = AtomicReference<String?>(searchQuery)
        val localObjects = ArrayList<Any>()
        scope.cancel()
        scope = CoroutineScope(Dispatchers.IO)
        scope.launch(block = OrderSyncInDatabaseManagerUpdateEposOrderHistoryClosure( filterType, fromDate,  this, toDate, localObjects,
                searchString, myApp,isArchived,isFromTableFilter,onResponseCallBack,0))
        Log.e("localObjects", "failedOrderCount after ")

    }

    /**
     * A null start or end falls back to the current time from Calendar.getInstance(). Steps
     * forward by interval days while not past the end, then reverses the list so the latest date
     * comes first: start on day 1, end on day 5, interval 2 gives day 1, 3, 5, returned as 5, 3,
     * 1.
     */
    fun getDatesRangeJava7(
        startDate: Date?,
        endDate: Date?,
        interval: Int
    ): MutableList<Date> {
        val list = mutableListOf<Date>()
        val c1 = Calendar.getInstance()
        if (startDate != null) {
            c1.time = startDate
        }
        val c2 = Calendar.getInstance()
        if (endDate != null) {
            c2.time = endDate
        }
        // Iterate
        while (!c1.after(c2)) {
            list.add(c1.time)
            c1.add(Calendar.DATE, interval)
        }
        list.reverse()
        return list
    }

    fun changeTableStatus(order:Order,
                          tableStatusId: String, status:String, myApp: MyApp){
        try{
            // Only orders whose type id is "1" go on to change table status; other types return
            // without launching anything.
            if(order.order_type_id != "1"){
                return
            }
            scope = CoroutineScope(Dispatchers.IO)
            scope.launch(block = OrderSyncInDatabaseManagerChangeTableStatusClosure(myApp, order, tableStatusId, status))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Runs under myApp.lockThread(), and the lock is released in finally on every path. If the
     * table has one order or none, it opens NewOrderActivity with the order as JSON and expects a
     * CODE_REFRESH result. If it has more than one, it shows the multiple-order dialog for the
     * table.
     */
    fun checkMultipleOrderForTable(  order:Order, activity: Activity,  myApp: MyApp,progressDialog: AlertDialog,fragmentManager: FragmentManager
    ) {
        scope1.cancel()
        scope1 = CoroutineScope(Dispatchers.IO)
        scope1.launch {
            myApp.lockThread()
            try {
                val tables : List<Order> = myApp.appDatabase.orderDao().findLast2OrderOfTable(order.table_id)
                Log.e("LengthOfTableis ", "ksksksk " + tables.size + " order.table_id " + order.table_id)
                if(tables.size>1){
                    Log.e("ifsize","grethar than")
                }else{
                    activity.startActivityForResult(
                        Intent(activity, NewOrderActivity::class.java)
                            .putExtra("order", Gson().toJson(order)),
                        Constants.CODE_REFRESH
                    )
                }

                progressDialog.dismiss()
                if(tables.size>1){
                    getInstanceMultipleOrder(order.table_id).apply {
                        show(fragmentManager, "multipleTableOrder")
                        setDialogDismissListener {
                        }
                    }
                }
                // Cancels this coroutine itself after the UI step; the finally block still
                // releases the lock.
                cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }finally {
                myApp.releaseThread()
            }
        }
    }

    /**
     * The dialog reads the table id from its arguments bundle under the key "table_id".
     */
    fun getInstanceMultipleOrder(table_id:String) = MultipleTableOrderDialog().apply {
        val bundle = Bundle()
        bundle.putString("table_id", table_id)
        arguments = bundle
    }
}
