/*
 * Base for Robolectric tests that drive the real screens. loginAndOpenMain starts a StandInServer
 * with JSON data, submits the login form through Host, waits for the login screen to finish, then
 * starts MainActivity; startSyncService is a separate step. The After method tears these down, and
 * static helpers collect broadcasts and read texts out of view trees.
 */
package com.garrotra.epos_2021;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.garrotra.R;
import com.garrotra.epos_2021.activities.LoginActivity;
import com.garrotra.epos_2021.activities.MainActivity;
import com.garrotra.epos_2021.services.SocketIoForegroundService;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.Host;
import standin.StandInServer;

// Each test runs the app against its own stand-in server, logged in as the data file's user
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    private ServiceController<SocketIoForegroundService> syncService;
    private ActivityController<MainActivity> main;

    // Tests share LocalBroadcastManager's instance: the screens and the service of one test stop listening with it
    @After
    public void stopAppAndServer() {
        // The activity goes through pause, stop and destroy before the service is destroyed and
        // the server closed; each step is skipped when the test never started it.
        if (main != null) main.pause().stop().destroy();
        if (syncService != null) syncService.destroy();
        if (server != null) server.close();
    }

    protected void startSyncService() {
        syncService = Host.startSyncService();
    }

    protected ActivityController<MainActivity> loginAndOpenMain() throws Exception {
        return loginAndOpenMain(StandInServer.data());
    }

    protected ActivityController<MainActivity> loginAndOpenMain(JsonObject data) throws Exception {
        server = StandInServer.start(data);
        LoginActivity login = Host.submitLogin(server.url, "manager", "bistro123");
        // Waits for the login screen to close itself; a refused login leaves it open, as the
        // wrong-password test checks.
        Host.waitUntil(login::isFinishing);
        main = Host.startNext(login, MainActivity.class);
        return main;
    }

    // Each local broadcast of that action from now on
    protected static List<Intent> broadcasts(String action) {
        // Only broadcasts sent after this call are captured; the receiver stays registered and
        // keeps appending to the returned list.
        List<Intent> intents = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApp.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    protected static void waitForTables(RecyclerView tables, int count) {
        // The adapter count and the laid-out child count must both match, so getChildAt(i)
        // afterwards reaches row i.
        Host.waitUntil(() -> tables.getAdapter() != null && tables.getAdapter().getItemCount() == count && tables.getChildCount() == count);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Every text shown below that view
    protected static List<String> texts(View view, List<String> into) {
        // Depth-first, parent before children; Buttons and other TextView subclasses count too,
        // and the list passed in is the one returned.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    // A message on the screen in front, such as a snackbar's
    protected static boolean shown(String message) {
        // Exact whole-text match, searched only in the current activity's window.
        return texts(MyApp.getInstance().currentActivity.getWindow().getDecorView(), new ArrayList<>()).contains(message);
    }

    protected static String tableStatus(RecyclerView tables, int position) {
        return text(tables.getChildAt(position), R.id.tvTableStatus);
    }
}
