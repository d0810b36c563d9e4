/*
 * Shows a server report as a list of rows. manageIntents reads the flags, onViewCreated binds an
 * adapter to the rows and starts the request, and the response is then turned into rows.
 * Subclasses change reportUrl, responseClass and addRows; fetchReport calls all three, so they
 * must agree, since addRows receives whatever class responseClass named. The rows list is one
 * final instance shared with the adapter, so it is cleared and refilled, never replaced.
 */
package com.garrotra.epos_2021.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.garrotra.R;
import com.garrotra.epos_2021.adapters.ReportAdapter;
import com.garrotra.epos_2021.base.BaseFragment;
import com.garrotra.epos_2021.models.FullReport;
import com.garrotra.epos_2021.models.ReportOrderPaymentMethod;
import com.garrotra.epos_2021.models.ReportOrderStatus;
import com.garrotra.epos_2021.models.ReportOrderType;
import com.garrotra.epos_2021.models.ReportTextModel;
import com.garrotra.epos_2021.network.ApiEndPoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Fetches a report from the server and lists it as rows; the other report screens change the address and the rows
public class FullReportFragment extends BaseFragment {
    /**
     * Shown as the heading; the default depends on userReport.
     */
    protected String title;
    protected boolean isArchived, userReport, onlineReport;
    protected final ArrayList<ReportTextModel> rows = new ArrayList<>();
    private ReportAdapter adapter;

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // Missing arguments act as an empty bundle, so every flag is false.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        isArchived = arguments.getBoolean("is_archived", false);
        userReport = arguments.getBoolean("user_report", false);
        onlineReport = arguments.getBoolean("online_report", false);
        // An explicit title argument wins; otherwise a user report gets a different default title
        // from the full report.
        title = arguments.getString("title", userReport ? "Selected User Report" : "Full Report");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception here is only logged, so the screen stays empty rather than crashing.
        try {
            ((TextView) view.findViewById(R.id.tvReportTitle)).setText(title);
            RecyclerView rvReport = view.findViewById(R.id.rvReport);
            adapter = new ReportAdapter(rows);
            rvReport.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvReport.setAdapter(adapter);
            // Requested only after the adapter exists, because the response handler notifies it.
            fetchReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String reportUrl() {
        // Example: not archived, not online and not a user report gives reports +
        // "full?is_archived=false&online_report=false"; a user report appends the logged-in user's
        // id.
        return ApiEndPoints.reports + "full?is_archived=" + isArchived + "&online_report=" + onlineReport +
                (userReport ? "&user_id=" + myPreferences.getLoggedInUser().id : "");
    }

    protected Class<?> responseClass() {
        return FullReport.class;
    }

    protected void addRows(Object response) {
        FullReport report = (FullReport) response;
        // Online reports show only online figures and return early, skipping the summary below.
        if (onlineReport) {
            rows.add(new ReportTextModel("Online orders", null, true));
            rows.add(new ReportTextModel("Orders", report.online_order_total_business, report.online_order_count, false));
            rows.add(new ReportTextModel("Commission", report.online_order_calculated_commission, false));
            rows.add(new ReportTextModel("Reservations", null, report.online_reservation_count, false));
            addTypes("Order types", report.online_order_type);
            addPayments("Payments", report.online_order_payment);
            addTypes("iOS", report.ios_online_order_count);
            addTypes("Android", report.android_online_order_count);
            addTypes("Web", report.web_online_order_count);
            return;
        }
        rows.add(new ReportTextModel("Summary", null, true));
        rows.add(new ReportTextModel("Orders", report.transaction_value, report.order_count, false));
        rows.add(new ReportTextModel("Guests", null, report.total_no_guest, false));
        rows.add(new ReportTextModel("Tables", null, report.total_no_table, false));
        rows.add(new ReportTextModel("Products", money(report.orders_amount_product), report.orders_total_product, false));
        rows.add(new ReportTextModel("Deleted items", report.deleted_order_items_amount, report.deleted_order_items, false));
        rows.add(new ReportTextModel("Service charge", report.total_service_charge, false));
        rows.add(new ReportTextModel("Gratuity", report.total_gratuity, report.total_gratuity_change, false));
        rows.add(new ReportTextModel("Discount", money(report.total_discount), false));
        rows.add(new ReportTextModel("Vouchers", money(report.allocated_voucher_value), String.valueOf(report.allocated_voucher), false));
        rows.add(new ReportTextModel("External payments", report.external_payments, false));
        addTypes("Order types", report.order_type_wise);
        // A missing status list leaves out the whole section, heading included.
        if (report.order_status_wise != null) {
            rows.add(new ReportTextModel("Order status", null, true));
            for (ReportOrderStatus status : report.order_status_wise) {
                rows.add(new ReportTextModel(status.order_status, String.valueOf(status.count), money(status.total)));
            }
        }
        addPayments("Payment methods", report.order_payment_wise);
    }

    /**
     * Each entry is labelled by order_type, or by type when that is null; a null list adds no
     * heading.
     */
    protected void addTypes(String header, List<ReportOrderType> types) {
        if (types == null) return;
        rows.add(new ReportTextModel(header, null, true));
        for (ReportOrderType type : types) {
            rows.add(new ReportTextModel(type.order_type != null ? type.order_type : type.type, String.valueOf(type.count), money(type.total)));
        }
    }

    /**
     * Uses the five-argument row form for both the heading and the entries, unlike addTypes.
     */
    private void addPayments(String header, List<ReportOrderPaymentMethod> payments) {
        if (payments == null) return;
        rows.add(new ReportTextModel(header, null, null, true, true));
        for (ReportOrderPaymentMethod payment : payments) {
            rows.add(new ReportTextModel(payment.payment_method, String.valueOf(payment.count), money(payment.total), false, true));
        }
    }

    /**
     * Locale.UK keeps a decimal point on any device locale; 3.5 gives "3.50".
     */
    protected static String money(float value) {
        return String.format(Locale.UK, "%.2f", value);
    }

    @SuppressWarnings("unchecked")
    private void fetchReport() {
        AndroidNetworking.get(reportUrl()).build().getAsObject((Class<Object>) responseClass(), new ParsedRequestListener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    // Clearing first keeps a repeat fetch, such as after the view is recreated,
                    // from doubling the rows.
                    rows.clear();
                    addRows(response);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // Shows the error with the fallback text; the rows keep whatever they held before.
                showError(anError, "Report not available");
            }
        });
    }
}
