/*
 * Permissions sent at login, one per report area; each wraps an Actions object holding a single
 * boolean, list.
 */
package com.garrotra.epos_2021.models;

public class UserPermission {
    public Permission z_report;
    public Permission archive_order;
    public Permission transaction_list;
    public Permission product_wise;
    public Permission product_category_wise;

    public static class Permission {
        public Actions actions;
    }

    public static class Actions {
        public boolean list;
    }
}
