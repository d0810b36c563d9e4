/*
 * Header object holding the title shown above one status group.
 */
package com.garrotra.epos_2021.online.models;

public class OrderStatusIndicatorHeader {
    public String title;

    public OrderStatusIndicatorHeader(String title) {
        this.title = title;
    }
}
