/*
 * Loads the day's online orders and flattens them into ordersList, shared with the adapter and
 * mixing OrderStatusIndicatorHeader and OrderDetail objects. fetchOrders sorts by rank in
 * STATUS_ORDER and inserts a header before each new status. The adapter's click callback hands the
 * item to changeStatus, which posts the next status through BaseFragment.postStatus with
 * fetchOrders as the callback, so the list is rebuilt from the server rather than edited locally.
 */
package com.garrotra.epos_2021.online.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.garrotra.R;
import com.garrotra.epos_2021.base.BaseFragment;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.network.ApiEndPoints;
import com.garrotra.epos_2021.online.adapters.OnlineOrdersAdapter;
import com.garrotra.epos_2021.online.models.OrderDetail;
import com.garrotra.epos_2021.online.models.OrderStatusIndicatorHeader;
import com.garrotra.epos_2021.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// Today's online orders under a header per status; the action card moves an order to its next status
public class OnlineOrdersFragment extends BaseFragment {
    /**
     * Rank of each known status, matched in lower case; any other status ranks after all of them.
     */
    private static final List<String> STATUS_ORDER = Arrays.asList("pending", "accepted", "waiting", "driver accepted", "delivered", "failed");
    /**
     * Cleared and refilled in place before notifying, since the adapter holds this same list.
     */
    private final ArrayList<Object> ordersList = new ArrayList<>();
    private OnlineOrdersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            RecyclerView rvList = view.findViewById(R.id.rvList);
            adapter = new OnlineOrdersAdapter(requireActivity(), ordersList, (v, position, item) -> changeStatus((OrderDetail) item));
            rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvList.setAdapter(adapter);
            fetchOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchOrders() {
        AndroidNetworking.get(ApiEndPoints.online_orders + "?date=" + CommonFunctions.getCurrentTimeFormatted(Constants.YYYY_MM_DD))
                .build().getAsObject(OrderDetail[].class, new ParsedRequestListener<OrderDetail[]>() {
                    @Override
                    public void onResponse(OrderDetail[] response) {
                        ordersList.clear();
                        ArrayList<OrderDetail> orders = new ArrayList<>(Arrays.asList(response));
                        // Ties on rank break by name, so unknown statuses form alphabetical
                        // groups; List.sort is stable, keeping the server's order within a status.
                        // E.g. refunded, Pending, cancelled, accepted sorts to Pending, accepted,
                        // cancelled, refunded.
                        orders.sort(Comparator.comparingInt((OrderDetail order) -> statusRank(order.status))
                                .thenComparing(order -> order.status, String.CASE_INSENSITIVE_ORDER));
                        // Starts null so the first order opens a header, since
                        // equalsIgnoreCase(null) is false.
                        String status = null;
                        for (OrderDetail order : orders) {
                            if (!order.status.equalsIgnoreCase(status)) {
                                status = order.status;
                                // Pending and pending share one header, titled from the first seen
                                // with its first letter raised: driver accepted becomes Driver
                                // accepted.
                                ordersList.add(new OrderStatusIndicatorHeader(status.substring(0, 1).toUpperCase() + status.substring(1)));
                            }
                            ordersList.add(order);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError, "Online orders not available");
                    }
                });
    }

    private static int statusRank(String status) {
        int rank = STATUS_ORDER.indexOf(status.toLowerCase());
        // Unknown statuses get the list size, 6.
        return rank == -1 ? STATUS_ORDER.size() : rank;
    }

    // pending -> accepted; accepted, waiting or driver accepted -> delivered
    private void changeStatus(OrderDetail order) {
        String nextStatus = order.status.equalsIgnoreCase("pending") ? "accepted"
                : statusRank(order.status) >= 1 && statusRank(order.status) <= 3 ? "delivered" : null;
        if (nextStatus == null) return;
        postStatus(ApiEndPoints.online_orders + order.id + "/status", "status", nextStatus, this::fetchOrders);
    }
}
