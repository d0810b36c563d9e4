/*
 * Reuses the product sales report screen, changing only its title and the report address it
 * fetches.
 */
package com.garrotra.epos_2021.fragment;

import com.garrotra.epos_2021.network.ApiEndPoints;

// Quantity and sales per product category
public class CategorySalesReportFragment extends ProductSalesReportFragment {

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // Set after super so that it replaces whatever title the parent read.
        title = "Product Category Report";
    }

    @Override
    protected String reportUrl() {
        return ApiEndPoints.reports + "categories";
    }
}
