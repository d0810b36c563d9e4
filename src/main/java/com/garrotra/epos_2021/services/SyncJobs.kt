/*
 * fetchNotUpdatedOrderJob hands the downloaded orders to orderSyncInDatabaseManager and starts the
 * upload from its completion callback, or at once when the download fails, so local orders go out
 * even without a server answer. uploadLocalOrderJob goes through the orders the DAO lists as not
 * uploaded, emits each on the order-create topic and marks it uploaded by unique_id.
 */
package com.garrotra.epos_2021.services

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.garrotra.epos_2021.MyApp
import com.garrotra.epos_2021.models.Order
import com.garrotra.epos_2021.utils.Constants
import com.garrotra.epos_2021.utils.LogUtils

// On connect: store what the server holds that this device lacks, then send what this device holds that the server lacks
fun fetchNotUpdatedOrderJob(myApp: MyApp, url: String, service: SocketIoForegroundService) {
    // trimEnd avoids a double slash: a base of abc or abc/ both give abc/orders.
    AndroidNetworking.get(url.trimEnd('/') + "/orders").build()
        .getAsObject(Array<Order>::class.java, object : ParsedRequestListener<Array<Order>> {
            override fun onResponse(response: Array<Order>) {
                myApp.orderSyncInDatabaseManager.storeOrderInDatabase(ArrayList(response.toList()), myApp) {
                    service.uploadLocalOrder(myApp)
                }
            }

            override fun onError(anError: ANError) {
                LogUtils.e("SocketService", "Orders not fetched: " + anError.message)
                service.uploadLocalOrder(myApp)
            }
        })
}

fun uploadLocalOrderJob(myApp: MyApp, service: SocketIoForegroundService) {
    for (localOrder in myApp.appDatabase.orderDao().notUploadedOrders()) {
        // An order that prepareOrderObj cannot build is skipped and stays unmarked.
        val order = service.prepareOrderObj(myApp, localOrder._id) ?: continue
        service.emitEvent(Constants.CREATE_ORDER_TOPIC, order)
        myApp.appDatabase.orderDao().updateIsUploadedOnServer(order.unique_id)
    }
}
