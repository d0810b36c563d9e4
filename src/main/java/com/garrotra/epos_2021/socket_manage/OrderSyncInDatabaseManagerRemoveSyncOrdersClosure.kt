/*
 * Predicate true only for an order whose unique_id equals the id given at construction.
 */
package com.garrotra.epos_2021.socket_manage

import com.garrotra.epos_2021.models.Order

internal class OrderSyncInDatabaseManagerRemoveSyncOrdersClosure(
    private val orderUniqueId: String
) : (Order) -> Boolean {

    override fun invoke(order: Order): Boolean {
        return order.unique_id == orderUniqueId
    }
}
