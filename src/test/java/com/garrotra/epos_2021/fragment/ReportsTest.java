/*
 * Drives the reports menu of MainActivity against the server data: opening the list, picking a
 * report, answering the password dialog and reading the report screen's rows. openReports logs in
 * and waits until every report row is laid out. reportRows waits for a FullReportFragment with
 * rows, checks its title and collects its texts in display order. Tests look up a label in those
 * rows and read the figures one or two rows after it. Editing the server data before login, such
 * as removing list permissions or changing a setting, changes which reports appear and whether a
 * password is asked.
 */
package com.garrotra.epos_2021.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garrotra.R;
import com.garrotra.epos_2021.AppTestBase;
import com.garrotra.epos_2021.activities.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Host;
import standin.StandInServer;

// Reports from the main menu, behind the report password when the setting asks for it
public class ReportsTest extends AppTestBase {
    private MainActivity main;

    private RecyclerView openReports(JsonObject data) throws Exception {
        main = loginAndOpenMain(data).get();
        // Menu item 3 opens the reports list, whose RecyclerView only exists once that screen is
        // shown.
        shadowOf(main).clickMenuItem(3);
        Host.waitUntil(() -> main.findViewById(R.id.rvReports) != null);
        RecyclerView reports = main.findViewById(R.id.rvReports);
        // Waiting until the child count equals the adapter's item count ensures every report row
        // exists before a test clicks one by position.
        Host.waitUntil(() -> reports.getChildCount() == reports.getAdapter().getItemCount());
        return reports;
    }

    private void enterPassword(String password) {
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("password") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password");
        // Fills the first EditText found in the dialog's view tree, using the search from
        // TablesTest.
        TablesTest.editText(dialog.getDialog().getWindow().getDecorView()).setText(password);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // The rows of the report screen now shown, once they came from the server
    private List<String> reportRows(String title) {
        Host.waitUntil(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.nav_payment_fragment);
            // The report counts as loaded only when the shown fragment is a FullReportFragment
            // whose list already holds a row.
            return shown instanceof FullReportFragment && shown.getView() != null
                    && ((RecyclerView) shown.getView().findViewById(R.id.rvReport)).getChildCount() > 0;
        });
        View report = main.getSupportFragmentManager().findFragmentById(R.id.nav_payment_fragment).getView();
        assertEquals(title, ((TextView) report.findViewById(R.id.tvReportTitle)).getText().toString());
        return texts(report.findViewById(R.id.rvReport), new ArrayList<>());
    }

    @Test
    public void fullReportAfterThePasswordListsTheServersFigures() throws Exception {
        RecyclerView reports = openReports(StandInServer.data());
        // A user with every permission sees eight reports; the first is the full report, which
        // asks for the password here.
        assertEquals(8, reports.getAdapter().getItemCount());
        reports.getChildAt(0).performClick();
        enterPassword("bistro123");
        List<String> rows = reportRows("Full Report");
        int orders = rows.indexOf("Orders");
        // The order count and then the amount follow the Orders label as the next two rows.
        assertEquals("42", rows.get(orders + 1));
        assertEquals("1234.50", rows.get(orders + 2));
        assertTrue(rows.contains("Order types"));
        // For Dine In, the amount sits two rows after the label.
        assertEquals("900.00", rows.get(rows.indexOf("Dine In") + 2));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        RecyclerView reports = openReports(StandInServer.data());
        reports.getChildAt(0).performClick();
        enterPassword("guess");
        Host.waitUntil(() -> texts(main.getWindow().getDecorView(), new ArrayList<>()).contains("Incorrect password"));
        // After a refused password, the report list fragment is still the one shown.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_payment_fragment) instanceof ReportListFragment);
    }

    @Test
    public void userWithoutPermissionsSeesOnlyTheReportsForEveryone() throws Exception {
        JsonObject data = StandInServer.data();
        for (Map.Entry<String, JsonElement> permission :
                data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("permissions").entrySet()) {
            // Sets the list action of every permission of the first user to false, leaving only
            // the three reports shown to any user.
            permission.getValue().getAsJsonObject().getAsJsonObject("actions").addProperty("list", false);
        }
        RecyclerView reports = openReports(data);
        assertEquals(List.of("Full Report", "Selected User Report", "Online Order Report"), texts(reports, new ArrayList<>()));
    }

    @Test
    public void eachOtherReportShowsItsFiguresFromTheServer() throws Exception {
        JsonObject data = StandInServer.data();
        // Changes the value of settings entry 3 to false; the loop below then opens each report
        // without entering any password.
        data.getAsJsonObject("business").getAsJsonArray("settings").get(3).getAsJsonObject().addProperty("value", "false");
        String[][] expected = {
                {"Z-Report", "Orders", "1234.50"},
                {"Full Archived Report", "Orders", "1234.50"},
                {"Merchant Transactions Report", "Visa", "600.00"},
                {"Product Sales Report", "Burger", "570.00"},
                {"Product Category Report", "Drinks", "330.00"},
                {"Selected User Report", "Orders", "1234.50"},
                {"Online Order Report", "Orders", "310.00"}};
        openReports(data);
        // Position i + 1 skips the full report at position 0, so the list order must match the
        // order of the expected rows.
        for (int i = 0; i < expected.length; i++) {
            // Each turn first goes back to the list and waits for all 8 rows to exist again before
            // clicking.
            main.getSupportFragmentManager().popBackStackImmediate();
            Host.waitUntil(() -> main.findViewById(R.id.rvReports) != null && ((RecyclerView) main.findViewById(R.id.rvReports)).getChildCount() == 8);
            ((RecyclerView) main.findViewById(R.id.rvReports)).getChildAt(i + 1).performClick();
            List<String> rows = reportRows(expected[i][0]);
            // The report title is the assertion message, so a failure names the report; the amount
            // is two rows after the label.
            assertEquals(expected[i][0], expected[i][2], rows.get(rows.indexOf(expected[i][1]) + 2));
        }
    }
}
