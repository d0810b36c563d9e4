/*
 * Function object whose invoke only runs the callback given at construction.
 */
package com.garrotra.epos_2021.socket_manage

internal class OrderSyncInDatabaseManagerStoreOrderInDatabaseClosure(
    private val onStoreComplete: () -> Unit
) : () -> Unit {

    override fun invoke() {
        onStoreComplete()
    }
}
