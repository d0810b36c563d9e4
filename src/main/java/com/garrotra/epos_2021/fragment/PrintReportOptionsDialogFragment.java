/*
 * Reuses FullReportFragment's loading, changing only the title and the rows it shows.
 */
package com.garrotra.epos_2021.fragment;

import com.garrotra.epos_2021.models.FullReport;

// Merchant transactions: card reader, MOTO and pay-by-link payments of the full report
public class PrintReportOptionsDialogFragment extends FullReportFragment {

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // Set after the base call, so it replaces any title the base assigned.
        title = "Merchant Transactions Report";
    }

    @Override
    protected void addRows(Object response) {
        // The cast expects the base to pass a FullReport; sections are added in this order.
        FullReport report = (FullReport) response;
        addTypes("Card reader transactions", report.card_reader_transactions);
        addTypes("MOTO transactions", report.moto_transactions);
        addTypes("Pay by link transactions", report.payby_link_transactions);
    }
}
