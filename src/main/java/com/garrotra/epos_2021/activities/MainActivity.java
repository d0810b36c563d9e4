/*
 * Main screen. It reads the floor list from Room once in onCreate, shows the first floor's tables
 * on a fresh start and starts the socket foreground service. The options menu gets one item per
 * floor, then online orders, reservations and reports. Each selection clears the back stack and
 * replaces the content of nav_payment_fragment.
 */
package com.garrotra.epos_2021.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrotra.R;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.fragment.ReportListFragment;
import com.garrotra.epos_2021.fragment.ReservationsFragment;
import com.garrotra.epos_2021.fragment.TablesFragment;
import com.garrotra.epos_2021.models.Floor;
import com.garrotra.epos_2021.online.fragments.OnlineOrdersFragment;
import com.garrotra.epos_2021.services.SocketIoForegroundService;

import java.util.List;

// Holds the screens in nav_payment_fragment: the first floor's tables at start, the rest from the menu
public class MainActivity extends AppCompatActivity {
    private static final int MENU_ONLINE_ORDERS = 1;
    private static final int MENU_RESERVATIONS = 2;
    private static final int MENU_REPORTS = 3;
    /**
     * Floor item ids run from 100 upward, so floor i gets id 100 + i and selecting id 102 opens
     * floors.get(2); the fixed ids 1 to 3 stay below that range.
     */
    private static final int MENU_FIRST_FLOOR = 100;
    private List<Floor> floors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        floors = MyApp.getInstance().appDatabase.floorDao().list();
        // After recreation, the fragment manager restores the previous screen, so none is added
        // here. With no floors, nothing is shown.
        if (savedInstanceState == null && !floors.isEmpty()) {
            showFloor(floors.get(0));
        }
        // Called on every onCreate; starting a service that is already running only delivers
        // another start request to it.
        ContextCompat.startForegroundService(this, new Intent(this, SocketIoForegroundService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < floors.size(); i++) {
            menu.add(Menu.NONE, MENU_FIRST_FLOOR + i, i, floors.get(i).name);
        }
        // The order values continue after the floors, so the fixed entries come last in the menu.
        menu.add(Menu.NONE, MENU_ONLINE_ORDERS, floors.size(), "Online orders");
        menu.add(Menu.NONE, MENU_RESERVATIONS, floors.size() + 1, "Reservations");
        menu.add(Menu.NONE, MENU_REPORTS, floors.size() + 2, "Reports");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any id of 100 or more is treated as a floor index.
        if (id >= MENU_FIRST_FLOOR) {
            showFloor(floors.get(id - MENU_FIRST_FLOOR));
        } else if (id == MENU_ONLINE_ORDERS) {
            show(new OnlineOrdersFragment());
        } else if (id == MENU_RESERVATIONS) {
            show(new ReservationsFragment());
        } else if (id == MENU_REPORTS) {
            show(new ReportListFragment());
        } else {
            // Ids not created here, such as the home button, go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showFloor(Floor floor) {
        TablesFragment fragment = new TablesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("floor_id", floor.id);
        fragment.setArguments(bundle);
        show(fragment);
        // Only floors set the title; the other screens keep the last floor's title.
        setTitle(floor.name);
    }

    private void show(Fragment fragment) {
        // Pops the whole back stack first, so switched screens never pile up behind each other.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_payment_fragment, fragment).commit();
    }
}
