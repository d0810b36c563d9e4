/*
 * Shows one reservation in a bottom sheet and reports the user's choice back to a caller.
 * manageIntents parses the reservation from the extras as JSON, and initViews binds the widgets.
 * onViewCreated then calls updateViews, which relies on both of them. updateViews fills in the
 * personal details, guest count and optional sections, and maps the reservation status to the
 * buttons that are shown. Each button sends a fixed key to the DialogDismissListener and closes
 * the sheet.
 */
package com.garrotra.epos_2021.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garrotra.R;
import com.garrotra.epos_2021.comman.CommonFunctions;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.interfaces.DialogDismissListener;
import com.garrotra.epos_2021.models.Reservation;
import com.garrotra.epos_2021.online.base.BaseBottomSheet;
import com.garrotra.epos_2021.utils.Constants;

import java.util.Calendar;

public class ReservationViewBottomSheetFragment extends BaseBottomSheet {
    /**
     * Optional callback. When it is null, a tap on accept, reject or print still dismisses the
     * sheet but reports nothing.
     */
    private DialogDismissListener dialogDismissListener;
    private ImageView ivPrint;
    private TextView tvReservationNumber, tvInstructions, tvNoOfGuests;
    private TextView tvInstructionTitle, tvCancelReasonTitle, tvCancelReason;
    private TextView tvPersonalDetails;
    private LinearLayout llInstructions, llCancelReason;
    private MaterialButton btnAccept;
    private MaterialButton btnReject;
    Calendar todayCalendar = Calendar.getInstance();
    private Reservation reservation;

    public ReservationViewBottomSheetFragment() {
    }

    /**
     * Must be set before the user taps a button, because the click handlers read this field at tap
     * time.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reservationview_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception while filling or wiring the views is printed and swallowed, so the sheet
        // may show partly filled or with buttons that do nothing.
        try {

            todayCalendar.add(Calendar.DATE, -1);
            updateViews();
            setListners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListners() {
        super.setListeners();
        try {
            // Each handler sends a fixed lower-case key ("accept", "reject" or "print") and then
            // dismisses. The reject button reports "reject" even when updateViews has relabelled
            // it "Cancel".
            btnAccept.setOnClickListener(view -> {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("accept");
                }
                dismiss();
            });
            btnReject.setOnClickListener(view -> {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("reject");
                }
                dismiss();
            });
            ivPrint.setOnClickListener(view -> {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("print");
                }
                dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        try {
            // The extra is turned into text with String.valueOf and then parsed by Gson. If the
            // key is absent or the JSON is malformed, reservation stays null and updateViews
            // returns without touching the views.
            if (intentExtrasData.containsKey("reservation")) {
                reservation = new Gson().fromJson(String.valueOf(intentExtrasData.get("reservation")), Reservation.class);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            // ivClose is not declared in this class, so it is a field inherited from
            // BaseBottomSheet.
            ivClose = view.findViewById(R.id.ivClose);
            ivPrint = view.findViewById(R.id.ivPrint);
            tvReservationNumber = view.findViewById(R.id.tvBookingNumber);
            tvPersonalDetails = view.findViewById(R.id.tvPersonalDetails);
            tvInstructions = view.findViewById(R.id.tvInstructions);
            tvInstructionTitle = view.findViewById(R.id.tvInstructionsTitle);
            llInstructions = view.findViewById(R.id.cvInstruction);
            btnAccept = view.findViewById(R.id.btnAccept);
            btnReject = view.findViewById(R.id.btnReject);
            tvNoOfGuests = view.findViewById(R.id.tvNoOfGuests);
            llCancelReason = view.findViewById(R.id.llCancelReason);
            tvCancelReasonTitle = view.findViewById(R.id.tvCancelReasionTitle);
            tvCancelReason = view.findViewById(R.id.tvCancelReason);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViews() {
        try {
            // With no reservation, every widget keeps its layout defaults, including the button
            // visibility.
            if (reservation == null) return;
            StringBuilder prepareBy = new StringBuilder();
            prepareBy.append("Name: ");
            prepareBy.append(reservation.customer_name);
            prepareBy.append("\n");
            prepareBy.append("Contact number: ");
            prepareBy.append(reservation.telephone);
            prepareBy.append("\n");

            prepareBy.append("Reservation on: ");

            // The parse pattern is chosen by whether a 'z' appears anywhere in the value, ignoring
            // case. Both branches render with the same output pattern, where the quoted literal
            // keeps its own spaces, so the result reads like "05 Mar 2021  at  07:30 PM" with two
            // spaces on each side of "at".
            if (reservation.reservation_date_time.toLowerCase().contains("z")) {
                prepareBy.append(CommonFunctions.formatUnknownDateTime(reservation.reservation_date_time, Constants.PHP_DATE_TIME_FORMAT_ZULU,
                        "dd MMM yyyy ' at ' hh:mm a"));
            } else {
                prepareBy.append(CommonFunctions.formatUnknownDateTime(reservation.reservation_date_time, Constants.PHP_DATE_TIME_FORMAT,
                        "dd MMM yyyy ' at ' hh:mm a"));
            }
            tvPersonalDetails.setText(prepareBy);
            // The id is still set but hidden, so it stays in the view without being shown.
            tvReservationNumber.setText(reservation.id);
            tvReservationNumber.setVisibility(View.GONE);

            tvInstructions.setText(reservation.special_instruction);
            tvNoOfGuests.setText(reservation.diners + " guests");
            // The instruction title and its container are shown only when special_instruction is
            // non-empty. Otherwise both are removed from the layout with GONE.
            if (!Validators.isNullOrEmpty(reservation.special_instruction)) {
                tvInstructionTitle.setVisibility(View.VISIBLE);
                llInstructions.setVisibility(View.VISIBLE);
            } else {
                tvInstructionTitle.setVisibility(View.GONE);
                llInstructions.setVisibility(View.GONE);
            }
            // The cancel-reason block follows the same rule as the instructions, and its text is
            // set only when it is shown.
            if (!Validators.isNullOrEmpty(reservation.cancel_reason)) {
                tvCancelReasonTitle.setVisibility(View.VISIBLE);
                llCancelReason.setVisibility(View.VISIBLE);
                tvCancelReason.setText(reservation.cancel_reason);
            } else {
                tvCancelReasonTitle.setVisibility(View.GONE);
                llCancelReason.setVisibility(View.GONE);
            }

            // The status is matched case-insensitively, in this order. "pending" gives Accept.
            // "cancelled", "cancel" or reservation_status_id "2" gives Cancelled. "approved" gives
            // Completed, and "confirm" gives Cancel. Any other status keeps "View", which leaves
            // both buttons as the layout defines them. Because "pending" is tested first, a
            // pending reservation whose status id is "2" is still treated as Accept.
            String action = "View";
            if (reservation.reservation_status.equalsIgnoreCase("pending")) {
                action = "Accept";
            } else if (reservation.reservation_status.equalsIgnoreCase("cancelled")
                    || reservation.reservation_status.equalsIgnoreCase("cancel") ||
                    (reservation.reservation_status_id != null &&
                            reservation.reservation_status_id.equalsIgnoreCase("2"))) {
                action = "Cancelled";
            } else if (reservation.reservation_status.equalsIgnoreCase("approved")) {
                action = "Completed";
            } else if (reservation.reservation_status.equalsIgnoreCase("confirm")) {
                action = "Cancel";
            }

            // The button states are as follows. Accept keeps both buttons and labels reject
            // "Cancel". Cancelled and Completed hide both buttons. Cancel hides accept and leaves
            // only reject, labelled "Cancel".
            if (action.equalsIgnoreCase("accept")) {
                btnReject.setText("Cancel");
            } else if (action.equalsIgnoreCase("cancelled")) {
                btnAccept.setVisibility(View.GONE);
                btnReject.setVisibility(View.GONE);
                if (!Validators.isNullOrEmpty(reservation.cancel_reason)) {
                    tvCancelReasonTitle.setVisibility(View.VISIBLE);
                    llCancelReason.setVisibility(View.VISIBLE);
                    tvCancelReason.setText(reservation.cancel_reason);
                }
            } else if (action.equalsIgnoreCase("completed")) {
                btnAccept.setVisibility(View.GONE);
                btnReject.setVisibility(View.GONE);

            } else if (action.equalsIgnoreCase("cancel")) {
                btnReject.setText("Cancel");
                btnAccept.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
