/*
 * Tests the reservations list from the main menu and the bottom sheet that each row opens.
 * openReservations logs in with the given server data and waits for the three reservations.
 * openSheet clicks a row and waits for the fragment tagged reservation, in the shown screen's
 * child manager, to have a view. Tests accept a pending reservation and check both the row and the
 * server, print one to a network printer whose address was written into the printer settings, and
 * build the sheet directly for each status to check its buttons and cancel reason.
 */
package com.garrotra.epos_2021.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.garrotra.R;
import com.garrotra.epos_2021.AppTestBase;
import com.garrotra.epos_2021.activities.MainActivity;
import com.garrotra.epos_2021.comman.printer.PrintingTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Host;
import standin.StandInServer;

// Reservations from the main menu, each opened in its sheet
public class ReservationsTest extends AppTestBase {
    private MainActivity main;

    private RecyclerView openReservations(JsonObject data) throws Exception {
        main = loginAndOpenMain(data).get();
        // Menu item 2 opens the reservations; the list counts as ready once it has 3 rows.
        shadowOf(main).clickMenuItem(2);
        Host.waitUntil(() -> main.findViewById(R.id.rvList) != null && ((RecyclerView) main.findViewById(R.id.rvList)).getChildCount() == 3);
        return main.findViewById(R.id.rvList);
    }

    private View openSheet(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        // The sheet is looked up in the child fragment manager of the shown screen, not in the
        // activity's own manager.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.nav_payment_fragment);
        Host.waitUntil(() -> screen.getChildFragmentManager().findFragmentByTag("reservation") != null
                && screen.getChildFragmentManager().findFragmentByTag("reservation").getView() != null);
        return screen.getChildFragmentManager().findFragmentByTag("reservation").getView();
    }

    @Test
    public void acceptingAPendingReservationConfirmsItOnTheServer() throws Exception {
        RecyclerView list = openReservations(StandInServer.data());
        // The row joins name, date-time, guests and status, with two spaces between each part.
        assertTrue(text(list.getChildAt(0), R.id.tvName).startsWith("Eve Hart  24-12-2026 07:30 PM  4 guests  pending"));
        View sheet = openSheet(list, 0);
        assertEquals("Name: Eve Hart\nContact number: 07700 900001\nReservation on: 24 Dec 2026  at  07:30 PM",
                text(sheet, R.id.tvPersonalDetails));
        sheet.findViewById(R.id.btnAccept).performClick();
        // The row's status turning to confirm shows the list refreshed after the accept; the
        // server's first reservation must then hold the same status.
        Host.waitUntil(() -> text(list.getChildAt(0), R.id.tvName).endsWith("confirm"));
        assertEquals("confirm", server.get("/reservations/").getAsJsonArray().get(0).getAsJsonObject().get("reservation_status").getAsString());
    }

    @Test
    public void printSendsTheReservationToTheDefaultPrinter() throws Exception {
        PrintingTest.NetworkPrinter counter = new PrintingTest.NetworkPrinter();
        JsonObject data = StandInServer.data();
        // The first printer's ip is replaced by the test printer's address before login, so
        // printing from the sheet reaches it.
        data.getAsJsonObject("business").getAsJsonObject("admin").getAsJsonObject("selected_business").getAsJsonArray("printers")
                .get(0).getAsJsonObject().addProperty("ip", counter.address());
        View sheet = openSheet(openReservations(data), 1);
        sheet.findViewById(R.id.ivPrint).performClick();
        // Waiting on the name rather than asserting at once allows for the print arriving over the
        // socket after the click.
        Host.waitUntil(() -> counter.text().contains("Name: Finn Cole"));
        assertTrue(counter.text().contains("Guests: 2"));
        // Closing the printer's server socket frees it once the test is done.
        counter.serverSocket.close();
    }

    // The sheet's buttons and reason as the reservation's status asks
    @Test
    public void sheetOffersWhatEachStatusAllows() {
        // No login is needed here, since the sheet only needs an activity to be shown in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] cases = {
                // status, cancel reason, accept shown, reject shown, reject text, reason shown
                {"pending", null, "true", "true", "Cancel", "false"},
                {"cancelled", "Guest unwell", "false", "false", "Reject", "true"},
                {"approved", null, "false", "false", "Reject", "false"},
                {"confirm", null, "false", "true", "Cancel", "false"}};
        for (String[] c : cases) {
            ReservationViewBottomSheetFragment sheet = new ReservationViewBottomSheetFragment();
            Bundle bundle = new Bundle();
            // The reservation goes in as a JSON string with single-quoted values, and
            // cancel_reason is added only when the case gives one.
            bundle.putString("reservation", "{id:'1', customer_name:'Eve', reservation_date_time:'2026-12-24 19:30:00', diners:2, reservation_status:'"
                    + c[0] + "'" + (c[1] == null ? "" : ", cancel_reason:'" + c[1] + "'") + "}");
            sheet.setArguments(bundle);
            // Each sheet is shown with its status as the tag and dismissed at the end of its turn,
            // so the next case starts on its own.
            sheet.show(activity.getSupportFragmentManager(), c[0]);
            Host.waitUntil(() -> sheet.getView() != null);
            View view = sheet.getView();
            // The status is the assertion message, so a failure names the case.
            assertEquals(c[0], Boolean.parseBoolean(c[2]), view.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
            assertEquals(c[0], Boolean.parseBoolean(c[3]), view.findViewById(R.id.btnReject).getVisibility() == View.VISIBLE);
            assertEquals(c[0], c[4], text(view, R.id.btnReject));
            assertEquals(c[0], Boolean.parseBoolean(c[5]), view.findViewById(R.id.llCancelReason).getVisibility() == View.VISIBLE);
            if (c[1] != null) assertEquals(c[1], text(view, R.id.tvCancelReason));
            sheet.dismiss();
        }
    }
}
