/*
 * Runs as a foreground Android service that keeps a Socket.IO connection to the restaurant website
 * named in settings and carries order, table, status and delete events both ways. Incoming server
 * events are parsed with Gson and passed to MyApp to update the local database. Outgoing events
 * arrive as local broadcasts, go to the emit methods, are serialized, and are sent one per second
 * from shared in-memory queues. Connection state sets the tint of MyApp's tvAuto view and shows a
 * red snackbar on the current activity, and a default-network callback disconnects or reconnects
 * as internet validation changes. onCreate must run first to build the socket, because
 * onStartCommand only connects an existing one.
 */
package com.garrotra.epos_2021.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.garrotra.R
import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.comman.CommonFunctions
import com.garrotra.epos_2021.comman.Validators
import com.garrotra.epos_2021.models.Order
import com.garrotra.epos_2021.models.OrderItem
import com.garrotra.epos_2021.models.OrderItemAddon
import com.garrotra.epos_2021.models.OrderItemIngredient
import com.garrotra.epos_2021.models.Table
import com.garrotra.epos_2021.utils.Constants
import com.garrotra.epos_2021.utils.LogUtils
import io.socket.client.IO
import io.socket.client.Socket
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URISyntaxException
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SocketIoForegroundService : Service() {
    /**
     * Stays null until initializeSocket finds a restaurant_website setting, and becomes null again
     * in stopServiceAndSocket; every use goes through ?. so socket calls then do nothing.
     */
    private var socket: Socket? = null

    /**
     * Topic and payload pairs shared by emitEvent, emitTableData and updateOrderStatus; the first
     * entry is the one being sent, and every access locks on the list itself.
     */
    private val eventQueue: MutableList<Pair<String, JSONObject>> = mutableListOf()
    /**
     * Holds delete payloads only; deleteOrder drains it with its own loop, separate from
     * eventQueue, always under the DELETE_ORDER topic.
     */
    private val eventQueue1: MutableList<String> = mutableListOf()

    /**
     * The SupervisorJob keeps one failed launch from cancelling the others; cancelling it in
     * stopServiceAndSocket ends all running drain loops and pending work.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Set once in onCreate; checkOrderStatusBeforeSending reads it to turn fully paid orders into
     * status "5" instead of "4".
     */
    private var orderCompleteAuto = false
    /**
     * Holds orders that emitEvent could not send while disconnected, at most one per unique_id
     * through addIfNotUploadedOrder; every access locks on the list.
     */
    private val listOfNotUploadedOrder: ArrayList<Order> = arrayListOf()
    /**
     * Kept so unregisterNetworkCallback can remove the same instance that was registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreate() {
        super.onCreate()
        // Exposes this instance through MyApp so other code can call emitEvent, uploadLocalOrder,
        // prepareOrderObj and removeNotUploadedOrder.
        MyApp.getInstance().socketManager = this
        startForegroundService()
        initializeSocket()
        registerNetworkCallback()
        // Subscribe to local broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(socketDataReceiver, IntentFilter(Constants.SOCKET_BROADCAST_TOPIC))
        // Only the values "auto", "1" or "yes", in any case, enable auto completion; for example
        // "Yes" lowercases to "yes" and matches. A missing, empty or other value leaves the flag
        // false.
        val setting = MyApp.getInstance().findSetting("order_complete_mode")
        if (setting != null && !Validators.isNullOrEmpty(setting.value)) {
            if (setting.value
                    .lowercase(Locale.getDefault())
                    .equals(
                        "auto",
                        ignoreCase = true
                    ) || setting.value.lowercase(Locale.getDefault()).equals("1", ignoreCase = true) || setting.value.lowercase(Locale.getDefault()).equals("yes", ignoreCase = true)
            ) {
                orderCompleteAuto = true
            }
        }
    }

    /**
     * Each start request only connects the socket built in onCreate, on the IO scope. START_STICKY
     * asks the system to recreate the service after it is killed, which runs onCreate and rebuilds
     * the socket.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scope.launch {
            connectSocket()
        }
        return START_STICKY
    }

    private fun startForegroundService() {
        val notification = NotificationCompat.Builder(this, MyApp.getInstance().CHANNEL_ID)
            .setContentTitle("Order Service")
            .setContentText("Listening for real-time orders")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()

        // Uses notification id 1 for the persistent "Listening for real-time orders" notification.
        startForeground(1, notification)
    }

    /**
     * Non-null while a disconnect snackbar exists, so the disconnect and init paths do not stack
     * duplicates; EVENT_CONNECT dismisses it and clears it.
     */
    private var snackBarSocketDisconnect: Snackbar? = null
    private fun initializeSocket() {
        try {
            val options = IO.Options()
            // Automatic reconnect attempts wait from 2000 ms, growing up to a 5000 ms cap.
            options.reconnection = true
            options.reconnectionDelay = 2000
            options.reconnectionDelayMax = 5000

            val myApp = MyApp.getInstance()
            val imgBtnAuto = myApp.tvAuto
            // Starts the indicator red until EVENT_CONNECT turns it green; unlike
            // connectionDisColorChange, this sets the tint directly without posting.
            imgBtnAuto?.setBackgroundTintList(ContextCompat.getColorStateList(myApp.baseContext, R.color.red))

            if (snackBarSocketDisconnect == null) {
                showSnackBar(myApp)
            }

            // Builds a query such as businessId=12&userNameId=7,cashier,3,Till1, with user id,
            // username, device id and device name joined by commas in that order.
            val queryParam = StringBuilder()
            queryParam.append("businessId=")
                .append(myApp.myPreferences.businessId)
                .append("&userNameId=")
                .append(myApp.myPreferences.loggedInUser.id).append(",")
                .append(myApp.myPreferences.loggedInUser.username).append(",")
                .append(myApp.myPreferences.registeredDevice.id).append(",")
                .append(myApp.myPreferences.registeredDevice.name)

            options.query = queryParam.toString()
            val setting = myApp.findSetting("restaurant_website")
            // Without this setting no socket is created, so connectSocket, reconnectSocket and all
            // emit paths stay inactive.
            if (setting != null && !Validators.isNullOrEmpty(setting.value)) {
                Log.e("restWebsiterestWebsite", "restWebsite " + setting.value)
                socket = IO.socket(setting.value,options)
                socket?.on("reconnect") {
                    Log.d("SocketService", "Reconnected")
                    connectionDisColorChange(myApp, true)
                }
                // Every connect, including reconnects, dismisses the snackbar, turns the tint
                // green and starts fetchNotUpdatedOrder with the same website URL.
                socket?.on(Socket.EVENT_CONNECT) {
                    Log.d("SocketService", "Connected to server")
                    if (snackBarSocketDisconnect != null) {
                        snackBarSocketDisconnect!!.dismiss()
                        snackBarSocketDisconnect=null
                    }
                    connectionDisColorChange(myApp, true)
                    fetchNotUpdatedOrder(myApp,setting.value)
                }

                // Handle disconnection
                socket?.on(Socket.EVENT_DISCONNECT) {
                    Log.d("SocketService", "Disconnected from server")
                    // A disconnect turns the tint red and shows the snackbar only if none is
                    // already held.
                    connectionDisColorChange(myApp, false)
                    if (snackBarSocketDisconnect == null) {
                        showSnackBar(myApp)
                    }
                }

                // Handle connection errors
                socket?.on(Socket.EVENT_CONNECT_ERROR) { args ->
                    Log.e("SocketService", "Connection error: " + args.firstOrNull())
                    // A connection error only turns the tint red; unlike a disconnect, it shows no
                    // snackbar.
                    connectionDisColorChange(myApp, false)
                }

                socket?.on(Constants.CREATE_ORDER_TOPIC) { args ->
                    if (args.isNotEmpty()) {
                        // The first argument must be a JSONObject for order and table events; any
                        // other payload type makes the cast throw inside the listener.
                        val data = args[0] as JSONObject
                        handleEvent(data)
                    }
                }

                socket?.on(Constants.DELETE_ORDER) { args ->
                    if (args.isNotEmpty()) {
                        // Delete events carry a plain String, passed unchanged to
                        // MyApp.deleteOrder.
                        val data = args[0] as String
                        deleteOrderEvent(data)
                    }
                }

                socket?.on(Constants.UPDATE_TABLE) { args ->
                    if (args.isNotEmpty()) {
                        val data = args[0] as JSONObject
                        handleTableEvent(data)
                    }
                }

            }

        } catch (e: URISyntaxException) {
            // Only a malformed website URL is caught here; socket then stays null.
            Log.e("SocketService", "Socket Initialization Error", e)
        }
    }

    /**
     * With no current activity nothing is shown and the field stays null, so a later disconnect
     * can try again.
     */
    private fun showSnackBar(myApp: MyApp?) {
        val activity = myApp?.currentActivity
        if (activity != null) {
            val content: View = activity.findViewById(android.R.id.content)
            snackBarSocketDisconnect = Snackbar.make(content, "The sync process has been interrupted, preventing data from syncing to other devices. Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
            // The text view is made single-line, selected and set to MARQUEE with an endless
            // repeat limit of -1, so the long message scrolls; the selection is what starts the
            // marquee.
            val textView: TextView? = snackBarSocketDisconnect!!.getView().findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)
            textView?.setSelected(true)
            textView?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
            textView?.setMarqueeRepeatLimit(-1)
            textView?.setSingleLine(true)
            textView?.setTextColor(Color.WHITE)
            snackBarSocketDisconnect!!.getView().setBackgroundColor(Color.RED)
            snackBarSocketDisconnect!!.show()
        }
    }

    /**
     * Runs fetchNotUpdatedOrderJob on the service's IO scope, passing this service along, so the
     * callback thread is not blocked.
     */
    private fun fetchNotUpdatedOrder(myApp: MyApp, apiCallUrl: String) {
        scope.launch {
            fetchNotUpdatedOrderJob(myApp,apiCallUrl,this@SocketIoForegroundService)
        }
    }

    /**
     * Runs uploadLocalOrderJob on the service's IO scope with this service.
     */
    fun uploadLocalOrder(myApp: MyApp) {
        scope.launch {
            uploadLocalOrderJob(myApp,this@SocketIoForegroundService)
        }
    }

    /**
     * Loads the order with items from Room, rebuilds its nested lists, resolves its customer and
     * table, and recomputes and saves its status unless the order is in "5" or "10". It returns
     * the order only when sync mode is "auto"; otherwise it returns null, even though the database
     * updates still happen. It also returns null when no row matches orderId.
     */
    fun prepareOrderObj(myApp: MyApp, orderId: Int): Order? {
        var order: Order? = null
        val orderWithItems = myApp.appDatabase.orderDao().orderWithItems(orderId)
        if (orderWithItems != null) {
            order = orderWithItems.order
            val db = myApp.appDatabase

            // updated_at is refreshed whenever the amount paid differs from the total, for example
            // total 20 and paid 5.
            if (order?.total_paid!=order?.total){
                order?.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), Constants.PHP_DATE_TIME_FORMAT_ZULU)
            } else {
                LogUtils.e("", "Order will not updated at")
            }

            if (order != null) {
                order.order_payments = ArrayList(orderWithItems.orderPayments)
                order.order_splits = ArrayList(orderWithItems.orderSplits)
                order.order_items = ArrayList<OrderItem>()
                for (orderWithItemsAndAddonsAndIngredients in orderWithItems.orderItems) {
                    val orderItem = orderWithItemsAndAddonsAndIngredients.orderItem
                    orderItem.order_item_addons = ArrayList(orderWithItemsAndAddonsAndIngredients.orderItemAddons)
                    orderItem.order_item_ingredients = ArrayList(orderWithItemsAndAddonsAndIngredients.orderItemIngredients)
                    order.order_items.add(orderItem)
                }
                // The customer is looked up first by the local _customer_id and copied into an
                // empty customer_id. If no customer is found that way, a second lookup uses
                // customer_id.
                order.customer = myApp.appDatabase.customerDao().view(order._customer_id)
                if (Validators.isNullOrEmpty(order.customer_id)) {
                    if (order.customer != null) order.customer_id = order.customer.id
                }
                if (order.customer == null) {
                    order.customer = db.customerDao().view(order.customer_id)
                }

                val order_status_id = order.order_status_id
                var table: Table? = null
                // Only order type "1" loads a table, so other types leave the table untouched.
                if (order.order_type_id.equals("1", ignoreCase = true)) {
                    table = db.tableDao().view(order.table_id)
                }
                val vacantStatus = myApp.findStatus("Vacant")
                val orderTakenStatus = myApp.findStatus("Order Taken")
                val servedStatus = myApp.findStatus("Served")
                val takingOrderStatus = myApp.findStatus("Taking Order")
                val servedAndPaid = myApp.findStatus("Served and paid")
                // Orders in status "5" or "10" keep their status and table, and this method does
                // not save them.
                if (order.order_status_id != "5" && order.order_status_id != "10") {
                    if (order.total > 0) {
                        // A payment status of 0 gives "7" (part paid), and 1 gives "4" unless the
                        // status is already "6". A status of -1 gives "1" when there is no order
                        // action, or "2" unless the status is "3". A total of zero or less always
                        // gives "2".
                        val status = CommonFunctions.orderPaymentStatus(order.total, order.total_paid)
                        if (status != -1) {
                            if (status == 0) {
                                order.order_status = "Part Payment Received"
                                order.order_status_id = "7"
                            } else if (status == 1) {
                                if (order.order_status_id != "6") {
                                    order.order_status = "Order Paid"
                                    order.order_status_id = "4"
                                }
                            }
                        } else {
                            if (Validators.isNullOrEmpty(order.order_action_id)) {
                                order.order_status = "Taking Order"
                                order.order_status_id = "1"
                            } else if (order.order_status_id != "3") {
                                order.order_status = "Order Taken"
                                order.order_status_id = "2"
                            }
                        }
                    } else {
                        order.order_status = "Order Taken"
                        order.order_status_id = "2"
                    }
                    // Compares against the status captured before recomputation, so the timestamp
                    // changes only when the status did; for example "1" becoming "7" refreshes it.
                    if (order_status_id != order.order_status_id) {
                        order.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), Constants.PHP_DATE_TIME_FORMAT_ZULU)
                    }
                    LogUtils.e("TAG", "Updating SERVICE_TABLE order status " + order.order_status)
                    db.orderDao().update(order)
                    // For a paid order, payment status 1 sets the table to Served and paid, status
                    // 0 sets Order Taken, and -1 leaves it unchanged. Unpaid orders map status "3"
                    // to Served, no action id to Taking Order, and anything else to Order Taken. A
                    // zero total always gives Taking Order.
                    if (table != null) {
                        if (order.total > 0) {
                            if (order.total_paid > 0) {
                                if (listOf("5", "10").contains(order.order_status_id)) {
                                    table.status = vacantStatus.status
                                    table.table_status_id = vacantStatus.id
                                } else {
                                    val status = CommonFunctions.orderPaymentStatus(order.total, order.total_paid)
                                    if (status != 0) {
                                        if (status == 1) {
                                            table.status = servedAndPaid.status
                                            table.table_status_id = servedAndPaid.id
                                        }
                                    } else {
                                        table.status = orderTakenStatus.status
                                        table.table_status_id = orderTakenStatus.id
                                    }
                                }
                            } else {
                                if (listOf("5", "10").contains(order.order_status_id)) {
                                    table.status = vacantStatus.status
                                    table.table_status_id = vacantStatus.id
                                    table.locked = false
                                } else if (order.order_status_id == "3") {
                                    table.status = servedStatus.status
                                    table.table_status_id = servedStatus.id
                                } else {
                                    if (Validators.isNullOrEmpty(order.order_action_id)) {
                                        table.status = takingOrderStatus.status
                                        table.table_status_id = takingOrderStatus.id
                                    } else {
                                        table.status = orderTakenStatus.status
                                        table.table_status_id = orderTakenStatus.id
                                    }
                                }
                            }
                        } else {
                            table.status = takingOrderStatus.status
                            table.table_status_id = takingOrderStatus.id
                        }
                        // insert writes the modified table back so its new status is saved.
                        db.tableDao().insert(table)
                    }
                    if (table != null) order.table = table
                }
            }

            Log.e("SocketService", "orderSyncModeorderSyncMode " + "auto".equals(myApp.myPreferences.getOrderSyncMode(), ignoreCase = true) + " order " + order)
            return if (("auto".equals(myApp.myPreferences.getOrderSyncMode(), ignoreCase = true))) order else null
        }
        return null
    }

    /**
     * Posts to the view's own thread, so the tint can be changed from socket callbacks on other
     * threads; true gives green and false gives red.
     */
    private fun connectionDisColorChange(myApp: MyApp, flag: Boolean) {
        val imgBtnAuto = myApp.tvAuto
        imgBtnAuto?.post { imgBtnAuto.setBackgroundTintList(ContextCompat.getColorStateList(myApp.baseContext, if (flag) R.color.chip_green_color else R.color.red)) }
    }

    private suspend fun connectSocket() {
        withContext(Dispatchers.IO) {
            // A null socket makes the comparison false, so nothing happens before initialization
            // or after teardown.
            if (socket?.connected() == false) {
                socket?.connect()
            }
        }
    }

    private fun disconnectSocket() {
        if (socket?.connected() == true) {
            socket?.disconnect()
        }
    }

    private fun reconnectSocket() {
        if (socket?.connected() == false) {
            Log.d("SocketService", "Reconnecting socket...")
            socket?.connect()
        }
    }

    private fun handleTableEvent(data: JSONObject) {
        Log.d("SocketService", "Event received: $data")
        val gson = Gson()
        val jsonObject = gson.fromJson(data.toString(), Table::class.java)
        // A table update is applied only when it names an updater other than the logged-in user,
        // so this device's own broadcasts do not overwrite its local state.
        if (!Validators.isNullOrEmpty(jsonObject.updater_id) && (jsonObject.updater_id != MyApp.getInstance().myPreferences.loggedInUser?.id)) {
            MyApp.getInstance().updateTableInDatabase(jsonObject)
        }
    }

    private fun handleEvent(data: JSONObject) {
        Log.d("SocketService", "Event received: $data")
        val gson = Gson()
        // Every order event is written through updateOrderInDatabase1 without an updater check.
        val jsonObject = gson.fromJson(data.toString(), Order::class.java)
        MyApp.getInstance().updateOrderInDatabase1(jsonObject)
    }

    private fun deleteOrderEvent(data: String) {
        Log.d("SocketService", "Event received: $data")
        MyApp.getInstance().deleteOrder(data)
    }

    private fun registerNetworkCallback() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.d("SocketService", "Network is available")
            }

            override fun onLost(network: Network) {
                Log.d("SocketService", "Network is lost")
            }

            // Reconnects only when the network has both the INTERNET and VALIDATED capabilities; a
            // network that is connected but not validated causes a disconnect.
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                val capabillites = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                Log.e("SocketService ", "capabillites $capabillites")
                if (capabillites) {
                    reconnectSocket()
                } else {
                    disconnectSocket()
                }
            }

        }
        // Only changes to the system default network are reported.
        connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
    }
    private fun unregisterNetworkCallback() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        networkCallback = null
    }

    /**
     * Records position with orderSyncInDatabaseManager first, then does nothing unless sync mode
     * is "auto". When connected, it rebuilds the order from the database, adjusts its status and
     * queues it. When disconnected, it stores the order for a later upload and refreshes the
     * failed-order count.
     */
    fun emitEvent(eventName: String, data: Order, isUnLockTable:Boolean = false, isFromCreateOrder:Boolean = false, position: Int = -1) {
        val myApp = MyApp.getInstance()
        myApp.orderSyncInDatabaseManager.setPosition(position)
        if ("auto".equals(myApp.myPreferences.getOrderSyncMode(), ignoreCase = true)) {
            scope.launch {
                if (socket?.connected() == true) {
                    if (!Validators.isNullOrEmpty(data.table_id)) {
                        data.table = myApp.appDatabase.tableDao().view(data.table_id)
                        // Points the table's _last_order_id at this order's local id before the
                        // table is sent with it.
                        data.table._last_order_id = data._id
                        if (isUnLockTable) {
                            data.table.locked = false
                        }
                    }
                    val orderWithItems = myApp.appDatabase.orderDao().orderWithItems(data._id)
                    data.order_items = java.util.ArrayList<OrderItem?>()
                    // Requires a stored order row for data._id; a missing row makes !! throw
                    // inside the coroutine, and nothing is sent.
                    for (orderWithItemsAndAddonsAndIngredients in orderWithItems!!.orderItems) {
                        val orderItem = orderWithItemsAndAddonsAndIngredients.orderItem
                        // The casts require the DAO lists to already be ArrayList instances.
                        orderItem.order_item_addons = orderWithItemsAndAddonsAndIngredients.orderItemAddons as java.util.ArrayList<OrderItemAddon?>
                        orderItem.order_item_ingredients = orderWithItemsAndAddonsAndIngredients.orderItemIngredients as java.util.ArrayList<OrderItemIngredient?>
                        data.order_items.add(orderItem)
                    }
                    val order = orderWithItems.order
                    if (order != null) {
                        // These charges, the discount and the comment come from the stored row and
                        // override the broadcast payload.
                        data.service_charge = order.service_charge
                        data.delivery_charge = order.delivery_charge
                        data.gratuity = order.gratuity
                        data.discount = order.discount
                        data.comment = order.comment
                    }
                    // print_id is 1 only when the remote device is enabled and no list position
                    // was given (-1); otherwise it is 0.
                    data.print_id = 0
                    if (myApp.myPreferences.getRemoteDeviceEnableStatus() && position == -1) {
                        data.print_id = 1
                    }


                    // Orders coming from order creation skip the status recalculation and are sent
                    // with their status unchanged.
                    if (!isFromCreateOrder) {
                        checkOrderStatusBeforeSending(data)
                    }
                    Log.d("SocketService", "Event sent: $data")
                    // Only the caller that finds the queue empty drains it, one event per second, each under its own topic;
                    // an event leaves the queue once sent
                    if (synchronized(eventQueue) { eventQueue.add(eventName to JSONObject(Gson().toJson(data))); eventQueue.size == 1 }) {
                        do {
                            // The head is read but not removed, so the queue stays non-empty while
                            // it is sent and later callers only append.
                            val eventData = synchronized(eventQueue) { eventQueue[0] }
                            socket?.emit(eventData.first,eventData.second)
                            // Spaces sends one second apart; three queued events take about three
                            // seconds to drain.
                            delay(1000)
                        } while (synchronized(eventQueue) { eventQueue.removeAt(0); eventQueue.isNotEmpty() })
                    }
                } else {
                    // Nothing here retries the stored order; removeNotUploadedOrder takes it out
                    // of the list once it has been handled elsewhere.
                    synchronized(listOfNotUploadedOrder) { addIfNotUploadedOrder(data) }
                    myApp.orderSyncInDatabaseManager.setFailedOrderCount(myApp.appDatabase.orderDao().failedOrder())
                }
            }
        }
    }

    /**
     * Changes the order in place and does not save it. Unlike prepareOrderObj, a fully paid order
     * becomes "5" Completed when orderCompleteAuto is set; for example total 30 and paid 30 gives
     * "5" in auto mode and "4" otherwise.
     */
    private fun checkOrderStatusBeforeSending(mOrder: Order) {
        if (!mOrder.order_status_id.equals("5", ignoreCase = true) && !mOrder.order_status_id.equals("10",ignoreCase = true)) {
            // Kept from before the changes so updated_at is stamped only on a real status change,
            // compared without regard to case.
            val order_status_id=mOrder.order_status_id

            if (mOrder.total > 0){
                LogUtils.e("TAG", "SERVICE_TABLE AUto Complete? $orderCompleteAuto")
                if (CommonFunctions.orderPaymentStatus(mOrder.total, mOrder.total_paid)==1){
                    if (orderCompleteAuto){
                        mOrder.order_status="Order Completed"
                        mOrder.order_status_id="5"
                        LogUtils.e("TAG", "SERVICE_TABLE Order status " + mOrder.order_status)
                    } else {
                        if (!mOrder.order_status_id.equals("6", ignoreCase = true)) {
                            mOrder.order_status="Order Paid"
                            mOrder.order_status_id="4"
                        }
                    }
                } else if (CommonFunctions.orderPaymentStatus(mOrder.total, mOrder.total_paid)==0){
                    mOrder.order_status="Part Payment Received"
                    mOrder.order_status_id="7"
                } else if (CommonFunctions.orderPaymentStatus(mOrder.total, mOrder.total_paid)==-1) {
                    if (Validators.isNullOrEmpty(mOrder.order_action_id)) {
                        mOrder.order_status="Taking Order"
                        mOrder.order_status_id="1"
                    } else if (!mOrder.order_status_id.equals("3", ignoreCase = true)) {
                        mOrder.order_status="Order Taken"
                        mOrder.order_status_id="2"
                    }
                }

            } else {
                mOrder.order_status="Order Taken"
                mOrder.order_status_id="2"
            }
            if (!order_status_id.equals(mOrder.order_status_id, ignoreCase = true)){
                mOrder.updated_at=CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), Constants.PHP_DATE_TIME_FORMAT_ZULU)
            }
            LogUtils.e("", "Updating SERVICE_TABLE order status " + mOrder.order_status)
        }
    }
    /**
     * Removes every entry with that unique_id, locking the same list that emitEvent locks.
     */
    fun removeNotUploadedOrder(uniqueId: String) {
        synchronized(listOfNotUploadedOrder) { listOfNotUploadedOrder.removeIf { it.unique_id == uniqueId } }
    }

    /**
     * The caller must hold the lock on listOfNotUploadedOrder. An existing entry with the same
     * unique_id is replaced, and the new version moves to the end of the list.
     */
    private fun addIfNotUploadedOrder(orderItem: Order) {
        var foundIndex = -1
        for (i in listOfNotUploadedOrder.indices) {
            if (listOfNotUploadedOrder[i].unique_id==orderItem.unique_id) {
                foundIndex = i
                break
            }
        }
        if (foundIndex != -1) {
            listOfNotUploadedOrder.removeAt(foundIndex)
            listOfNotUploadedOrder.add(orderItem)
            println("element was updated.")
        } else {
            listOfNotUploadedOrder.add(orderItem)
            println("element was added.")
        }
    }



    /**
     * Checks connectivity before launching and shares eventQueue under the UPDATE_TABLE topic, so
     * table updates are paced together with order events. When disconnected, the update is
     * dropped.
     */
    private fun emitTableData(
        data: Table,
    ) {
        val myApp = MyApp.getInstance()
        Log.e("SocketService", "Event sent table " + Gson().toJson(data))
        if ("auto".equals(myApp.myPreferences.orderSyncMode, ignoreCase = true)) {
            if (socket?.connected() == true) {
                scope.launch {
                    if (synchronized(eventQueue) { eventQueue.add(Constants.UPDATE_TABLE to JSONObject(Gson().toJson(data))); eventQueue.size == 1 }) {
                        do {
                            val eventData = synchronized(eventQueue) { eventQueue[0] }
                            socket?.emit(eventData.first,eventData.second)
                            delay(1000)
                        } while (synchronized(eventQueue) { eventQueue.removeAt(0); eventQueue.isNotEmpty() })
                    }
                }
            }
        }
    }



    /**
     * Sends the string unchanged under DELETE_ORDER through its own queue. Nothing is sent or
     * stored unless sync mode is "auto" and the socket is connected.
     */
    fun deleteOrder(
        orderStatus: String,
    ) {
        Log.e("SocketService", "deleteOrder $orderStatus")
        val myApp = MyApp.getInstance()
        if ("auto".equals(myApp.myPreferences.getOrderSyncMode(), ignoreCase = true)) {
            if (socket?.connected() == true) {
                scope.launch {
                    if (synchronized(eventQueue1) { eventQueue1.add(orderStatus); eventQueue1.size == 1 }) {
                        do {
                            val eventData = synchronized(eventQueue1) { eventQueue1[0] }
                            socket?.emit(Constants.DELETE_ORDER,eventData)
                            delay(1000)
                        } while (synchronized(eventQueue1) { eventQueue1.removeAt(0); eventQueue1.isNotEmpty() })
                    }
                }
            }
        }
    }


    /**
     * Queues the JSONObject unchanged under ORDER_STATUS_UPDATE on the shared eventQueue, with the
     * same mode and connection conditions as deleteOrder.
     */
    fun updateOrderStatus(
        orderStatus: JSONObject,
    ) {
        Log.e("SocketService", "updateOrderStatus $orderStatus")
        val myApp = MyApp.getInstance()
        if ("auto".equals(myApp.myPreferences.getOrderSyncMode(), ignoreCase = true)) {
            if (socket?.connected() == true) {
                scope.launch {
                    if (synchronized(eventQueue) { eventQueue.add(Constants.ORDER_STATUS_UPDATE to orderStatus); eventQueue.size == 1 }) {
                        do {
                            val eventData = synchronized(eventQueue) { eventQueue[0] }
                            socket?.emit(eventData.first,eventData.second)
                            delay(1000)
                        } while (synchronized(eventQueue) { eventQueue.removeAt(0); eventQueue.isNotEmpty() })
                    }
                }
            }
        }

    }


    /**
     * Removing the app's task tears down the socket and stops the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopServiceAndSocket()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Makes a blocking HTTP request with 3000 ms connect and read timeouts, so it must run off the
     * main thread. It returns true only for a 204 response, and false for any IOException.
     */
    private fun isInternetAvailable(): Boolean {
        var connection: HttpURLConnection? = null
        try {
            val url = URL("http://clients3.google.com/generate_204")

            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.connect()
            return connection.getResponseCode() == 204
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Disconnects before setting socket to null so the live connection is closed. Cancelling the
     * job ends the drain loops, and entries still queued stay in the lists. A second call, such as
     * from onDestroy after onTaskRemoved, finds the socket and the callback already null.
     */
    private fun stopServiceAndSocket() {
        Log.e("onTaskRemoved", "onTaskRemoved ")
        disconnectSocket()
        job.cancel()
        socket = null
        unregisterNetworkCallback()
        // Unsubscribe from local broadcasts
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketDataReceiver)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The checks run in order. CHECK_DISCONNECT_SNACK_BAR shows a new snackbar if the socket
     * exists but is disconnected. IS_SOCKET_CONNECTED replies with the current state. Any other
     * topic with data and a connected socket goes to the matching emit method. Everything else
     * gets a SOCKET_ORDER_UPDATE reply.
     */
    private val socketDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val data = intent.getStringExtra(Constants.SOCKET_DATA)
            val eventName = intent.getStringExtra(Constants.SOCKET_TOPIC)
            val isUnLockTable = intent.getBooleanExtra(Constants.SOCKET_UNLOCK_TABLE, false)
            val isFromCreateOrder = intent.getBooleanExtra(Constants.IS_FROM_CREATE_ORDER, false)
            val position = intent.getIntExtra(Constants.POSITION, -1)

            Log.e("eventName", "socketDataReceiver " + eventName + " socket " + (socket?.connected()))
            if (eventName.equals(Constants.CHECK_DISCONNECT_SNACK_BAR)) {
                if (socket != null && !socket?.connected()!!) {
                    // Clearing the field lets showSnackBar build a new bar even if an old one is
                    // still referenced.
                    snackBarSocketDisconnect = null
                    showSnackBar(MyApp.getInstance())
                }
            } else if (eventName.equals(Constants.IS_SOCKET_CONNECTED) && socket != null) {
                val socketConnectIntent = Intent(Constants.SOCKET_CONNECTION_UPDATE)
                socketConnectIntent.putExtra(Constants.IS_SOCKET_CONNECTED1, socket!!.connected())
                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(socketConnectIntent)
            } else if (data != null && socket != null && socket!!.connected()) {
                if (eventName.equals(Constants.CREATE_ORDER_TOPIC)) {
                    val myOrderObj = Gson().fromJson(data, Order::class.java)
                    emitEvent(eventName!!, myOrderObj, isUnLockTable,isFromCreateOrder,position)
                } else if (eventName.equals(Constants.UPDATE_TABLE)) {
                    val myTableObj = Gson().fromJson(data, Table::class.java)
                    emitTableData(myTableObj)
                } else if (eventName.equals(Constants.ORDER_STATUS_UPDATE)) {
                    val myOrderStatus=JSONObject(data)
                    updateOrderStatus(myOrderStatus)
                } else if (eventName.equals(Constants.DELETE_ORDER)) {
                    deleteOrder(data)
                }
            } else {
                // Reached when data is missing, the socket is null or disconnected, or
                // IS_SOCKET_CONNECTED arrives before a socket exists. It echoes the position back
                // so the sender knows nothing was sent.
                val socketConnectIntent = Intent(Constants.SOCKET_ORDER_UPDATE)
                socketConnectIntent.putExtra(Constants.POSITION, position)
                LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(socketConnectIntent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopServiceAndSocket()
        // From API 34 the STOP_FOREGROUND_REMOVE flag removes the notification; older versions use
        // the boolean overload, which does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        Log.d("SocketService", "Foreground Service Stopped")
    }
}
