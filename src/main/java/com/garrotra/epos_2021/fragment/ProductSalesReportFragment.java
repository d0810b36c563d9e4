/*
 * Fills the shared full-report screen from the server's `reports/products` address: the response
 * is parsed as an array of ReportOrderType and added as one group of rows under the report title.
 */
package com.garrotra.epos_2021.fragment;

import com.garrotra.epos_2021.models.ReportOrderType;
import com.garrotra.epos_2021.network.ApiEndPoints;

import java.util.Arrays;

// Quantity and sales per product; `type` of each row names the product
public class ProductSalesReportFragment extends FullReportFragment {

    @Override
    protected void manageIntents() {
        super.manageIntents();
        title = "Product Sales Report";
    }

    @Override
    protected String reportUrl() {
        return ApiEndPoints.reports + "products";
    }

    @Override
    protected Class<?> responseClass() {
        return ReportOrderType[].class;
    }

    @Override
    protected void addRows(Object response) {
        addTypes(title, Arrays.asList((ReportOrderType[]) response));
    }
}
