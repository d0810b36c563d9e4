/*
 * Loads the reservations from the server and, on a tap, shows a bottom sheet for the tapped one.
 * Each response fills two parallel lists: the reservations themselves and one text row per
 * reservation for MenuAdapter, so a row's position is also the index of its reservation. The sheet
 * answers a word: accept or reject posts a new status to the server with a reload of the list as
 * the callback, and print sends the reservation to the default printer.
 */
package com.garrotra.epos_2021.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.garrotra.R;
import com.garrotra.epos_2021.adapters.MenuAdapter;
import com.garrotra.epos_2021.base.BaseFragment;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.printer.TicketPrinter;
import com.garrotra.epos_2021.models.ExclusionModel;
import com.garrotra.epos_2021.models.Printer;
import com.garrotra.epos_2021.models.Reservation;
import com.garrotra.epos_2021.network.ApiEndPoints;
import com.garrotra.epos_2021.utils.Constants;
import com.garrotra.epos_2021.utils.ToastUtils;

import java.util.ArrayList;

// The server's reservations; a tap opens the reservation sheet, whose answer is sent back to the server
public class ReservationsFragment extends BaseFragment {
    /**
     * Kept in the same order and size as rows; the click handler indexes this list by the tapped
     * row's position.
     */
    private final ArrayList<Reservation> reservations = new ArrayList<>();
    private final ArrayList<ExclusionModel> rows = new ArrayList<>();
    private MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            RecyclerView rvList = view.findViewById(R.id.rvList);
            adapter = new MenuAdapter(rows, (position, item) -> openReservation(reservations.get(position)));
            rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvList.setAdapter(adapter);
            fetchReservations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchReservations() {
        AndroidNetworking.get(ApiEndPoints.reservations).build()
                .getAsObject(Reservation[].class, new ParsedRequestListener<Reservation[]>() {
                    @Override
                    public void onResponse(Reservation[] response) {
                        // Both lists are cleared before refilling, so a reload replaces the rows
                        // instead of appending duplicates.
                        reservations.clear();
                        rows.clear();
                        for (Reservation reservation : response) {
                            ExclusionModel row = new ExclusionModel();
                            row.id = reservation.id;
                            // A row reads as the customer name, the date in the DD_MM_YYYY_HH_MM_A
                            // format, the diner count followed by "guests" and the status, joined
                            // by two spaces.
                            row.name = reservation.customer_name + "  " +
                                    CommonFunctions.formatUnknownDateTime(reservation.reservation_date_time, Constants.PHP_DATE_TIME_FORMAT, Constants.DD_MM_YYYY_HH_MM_A) +
                                    "  " + reservation.diners + " guests  " + reservation.reservation_status;
                            reservations.add(reservation);
                            rows.add(row);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError, "Reservations not available");
                    }
                });
    }

    private void openReservation(Reservation reservation) {
        ReservationViewBottomSheetFragment sheet = new ReservationViewBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reservation", new Gson().toJson(reservation));
        sheet.setArguments(bundle);
        sheet.setDialogDismissListener(response -> {
            // Comparing on the literal does not fail on a null answer; any answer other than these
            // three words does nothing.
            if ("accept".equals(response)) {
                sendStatus(reservation, "confirm");
            } else if ("reject".equals(response)) {
                sendStatus(reservation, "cancelled");
            } else if ("print".equals(response)) {
                printReservation(reservation);
            }
        });
        sheet.show(getChildFragmentManager(), "reservation");
    }

    private void sendStatus(Reservation reservation, String status) {
        // Posts reservation_status set to confirm or cancelled to reservations/<id>/status, with
        // fetchReservations passed as the callback.
        postStatus(ApiEndPoints.reservations + reservation.id + "/status", "reservation_status", status, this::fetchReservations);
    }

    private void printReservation(Reservation reservation) {
        Printer printer = myPreferences.getDefaultPrinter();
        // Both a missing default printer and a null from TicketPrinter.forPrinter lead to the same
        // toast, and nothing is printed.
        TicketPrinter ticketPrinter = printer == null ? null : TicketPrinter.forPrinter(printer, requireActivity());
        if (ticketPrinter == null) {
            ToastUtils.makeLongToast(getActivity(), "No printer model found");
            return;
        }
        ticketPrinter.printReservation(reservation);
    }
}
