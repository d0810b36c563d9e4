package com.garrotra.epos_2021.fragment;

import com.garrotra.epos_2021.network.ApiEndPoints;

// The full report of the day, closed on the server as a Z report
public class ZFullReportFragment extends FullReportFragment {

    @Override
    protected void manageIntents() {
        super.manageIntents();
        title = "Z-Report";
    }

    @Override
    protected String reportUrl() {
        return ApiEndPoints.reports + "z";
    }
}
