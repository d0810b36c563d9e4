package com.garrotra.epos_2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.R;
import com.garrotra.epos_2021.activities.LoginActivity;
import com.garrotra.epos_2021.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import standin.Host;
import standin.StandInServer;

public class StartTest extends AppTestBase {

    @Test
    public void loginOpensTheFirstFloorsTablesAndStartsTheSync() throws Exception {
        MainActivity main = loginAndOpenMain().get();
        RecyclerView tables = main.findViewById(R.id.rvItemsTables);
        waitForTables(tables, 4);
        assertEquals("Ground Floor", main.getTitle().toString());
        assertEquals("T1", text(tables.getChildAt(0), R.id.tvTableNumber));
        assertEquals("Vacant", tableStatus(tables, 0));
        assertEquals("Order Taken", tableStatus(tables, 1));
        assertEquals("manager", MyApp.getInstance().myPreferences.getLoggedInUser().username);
        startSyncService();

        // The menu opens the other floor
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(101);
        Host.waitUntil(() -> "Terrace".contentEquals(main.getTitle()));
        RecyclerView terrace = main.findViewById(R.id.rvItemsTables);
        waitForTables(terrace, 2);
        assertEquals("T5", text(terrace.getChildAt(0), R.id.tvTableNumber));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusalAndStaysOnLogin() throws Exception {
        server = StandInServer.start();
        LoginActivity login = Host.submitLogin(server.url, "manager", "wrong");
        TextView tvError = login.findViewById(R.id.tvError);
        Host.waitUntil(() -> tvError.getText().length() > 0);
        assertEquals("Invalid username or password", tvError.getText().toString());
        assertFalse(login.isFinishing());
        assertEquals(null, MyApp.getInstance().myPreferences.getLoggedInUser());
    }
}
