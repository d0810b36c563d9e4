/*
 * The process-wide Application object: onCreate builds the Room database, the preferences and the
 * printer helper, restores the stored login and registers activity callbacks. Everything else
 * reaches that state through getInstance, so nothing may read it before onCreate has run.
 * loadLogin runs here and again after each new login, refreshing the static userPermission, the
 * site settings and the decoded logo. Socket data, failed-order counts and remote print requests
 * leave as local broadcasts, and order and table writes go through the shared
 * orderSyncInDatabaseManager.
 */
package com.garrotra.epos_2021;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.comman.printer.IMinPrinterUtils;
import com.garrotra.epos_2021.daos.AppDatabase;
import com.garrotra.epos_2021.fragment.ConfirmationDialogFragment;
import com.garrotra.epos_2021.models.Business;
import com.garrotra.epos_2021.models.Order;
import com.garrotra.epos_2021.models.SiteSetting;
import com.garrotra.epos_2021.models.Table;
import com.garrotra.epos_2021.models.TableStatus;
import com.garrotra.epos_2021.models.User;
import com.garrotra.epos_2021.models.UserPermission;
import com.garrotra.epos_2021.network.ApiEndPoints;
import com.garrotra.epos_2021.online.fragments.EnterPasswordDialogFragment;
import com.garrotra.epos_2021.services.SocketIoForegroundService;
import com.garrotra.epos_2021.socket_manage.OrderSyncInDatabaseManager;
import com.garrotra.epos_2021.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import kotlin.Unit;

public class MyApp extends Application {
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static MyApp instance;
    /**
     * Replaced by each loadLogin call; null when no permissions were stored, because Gson parses a
     * missing string to null.
     */
    public static UserPermission userPermission;

    /**
     * Id of the notification channel that onCreate creates.
     */
    public final String CHANNEL_ID = "order_service";
    public AppDatabase appDatabase;
    public MyPreferences myPreferences;
    /**
     * One manager shared by the order, table and delete helpers below.
     */
    public OrderSyncInDatabaseManager orderSyncInDatabaseManager = new OrderSyncInDatabaseManager();
    public SocketIoForegroundService socketManager; // set while the sync service runs
    public Activity currentActivity;
    public View tvAuto; // tinted by the sync service with the socket's state where a screen shows it
    /**
     * Width in pixels, read once at start and not updated after rotation.
     */
    public int screenWidth;
    public Bitmap businessLogo;
    public IMinPrinterUtils iMinPrinterUtils;
    public boolean isAddIMinDevice;
    public boolean isCashDrawerOpen;
    /**
     * Replaced by loadLogin with a list that is never null, so findSetting can always iterate it.
     */
    private ArrayList<SiteSetting> siteSettings = new ArrayList<>();
    // One permit around database work; released by whichever thread finishes it
    private final Semaphore databaseLock = new Semaphore(1);

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // allowMainThreadQueries lets DAO calls such as findStatus run on the UI thread, where the
        // activities and adapters call them.
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, "epos_database")
                .allowMainThreadQueries()
                .build();
        myPreferences = new MyPreferences(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Compared against Build.MANUFACTURER, ignoring case.
        isAddIMinDevice = "imin".equalsIgnoreCase(Build.MANUFACTURER);
        iMinPrinterUtils = new IMinPrinterUtils();
        // Only a stored URL is applied here; before the first login, LoginActivity calls init with
        // the address the user typed.
        if (myPreferences.getServerUrl() != null) {
            ApiEndPoints.init(myPreferences.getServerUrl());
        }
        loadLogin();
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Created on every start. IMPORTANCE_LOW means notifications posted to this channel make
        // no sound.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Order Service", NotificationManager.IMPORTANCE_LOW));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity becomes current.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is still the current one, so a late pause
                // of an older screen cannot wipe out the newer screen that has resumed.
                if (currentActivity == activity) currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    // What the last login stored: permissions, settings and the business logo
    public void loadLogin() {
        // Each value is read from preferences as saved by MyPreferences.saveLogin.
        userPermission = myPreferences.getUserPermission();
        siteSettings = myPreferences.getSiteSettings();
        User admin = myPreferences.getLoggedInAdmin();
        Business business = admin == null ? null : admin.selected_business;
        // Without a logo, businessLogo keeps whatever it held before. decodeByteArray gives null
        // when the decoded bytes are not an image.
        if (business != null && !Validators.isNullOrEmpty(business.logo)) {
            byte[] logo = Base64.decode(business.logo, Base64.DEFAULT);
            businessLogo = BitmapFactory.decodeByteArray(logo, 0, logo.length);
        }
    }

    /**
     * Matches names ignoring case and returns the first match; entries with a null name are
     * skipped, and null means no match. For example, "ORDER_SYNC_MODE" finds "order_sync_mode".
     */
    public SiteSetting findSetting(String name) {
        for (SiteSetting setting : siteSettings) {
            if (setting.name != null && setting.name.equalsIgnoreCase(name)) return setting;
        }
        return null;
    }

    public TableStatus findStatus(String name) {
        // A Room query run on the calling thread. TablesAdapter calls it from a field initialiser.
        return appDatabase.tableStatusDao().findByStatus(name);
    }

    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Blocks, ignoring interrupts, until the single permit is free. Semaphore does not track
     * owners, so each call must be matched by exactly one releaseThread, from any thread; an extra
     * release lets two holders in at once.
     */
    public void lockThread() {
        databaseLock.acquireUninterruptibly();
    }

    public void releaseThread() {
        databaseLock.release();
    }

    public float roundTo(float value) {
        // Rounds to two decimals using Math.round, for example 12.3456 → 1234.56 → 1235 → 12.35.
        // The result is the nearest float, not an exact decimal.
        return Math.round(value * 100f) / 100f;
    }

    // The sync service emits what this sends
    public void emitDataInSocket(String data, String topic, boolean unlockTable) {
        // Data, topic and the unlock flag travel as extras to whichever receiver is registered for
        // SOCKET_BROADCAST_TOPIC.
        Intent intent = new Intent(Constants.SOCKET_BROADCAST_TOPIC);
        intent.putExtra(Constants.SOCKET_DATA, data);
        intent.putExtra(Constants.SOCKET_TOPIC, topic);
        intent.putExtra(Constants.SOCKET_UNLOCK_TABLE, unlockTable);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void updateOrderInDatabase1(Order order) {
        // Wraps the order in a one-element mutable list and passes a no-op callback; Unit.INSTANCE
        // satisfies the Kotlin function type's return value.
        orderSyncInDatabaseManager.storeOrderInDatabase(new ArrayList<>(Collections.singletonList(order)), this, false, () -> Unit.INSTANCE);
    }

    public void updateTableInDatabase(Table table) {
        orderSyncInDatabaseManager.storeTableInDatabase(table, this, () -> Unit.INSTANCE);
    }

    public void deleteOrder(String uniqueId) {
        orderSyncInDatabaseManager.deleteOrder(uniqueId, this);
    }

    public void sendFailedBroadcast(int count) {
        // Receivers listening on FAILED_ORDER_RECEIVER get the count as an int extra.
        Intent intent = new Intent(Constants.FAILED_ORDER_RECEIVER);
        intent.putExtra(Constants.FAILED_ORDER_COUNT, count);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // The tables screen of this local device prints the order another device sent
    public void printOrderRemoteDevice(Order order) {
        Intent intent = new Intent(Constants.EPOS_NEW_ORDER);
        intent.putExtra("refresh", true);
        intent.putExtra("notification_section", "orders");
        intent.putExtra("print", true);
        // order.id must hold a decimal integer; any other string makes parseInt throw
        // NumberFormatException before the broadcast goes out.
        intent.putExtra("order_id_", Integer.parseInt(order.id));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void notifyCart(Activity activity, Intent intent) {
        // Forwards the caller's intent unchanged. LocalBroadcastManager is one per process, so
        // passing the activity instead of the application reaches the same receivers.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Builds the dialog with its texts in the arguments Bundle, which the fragment manager keeps
     * when it recreates the dialog.
     */
    public ConfirmationDialogFragment getInstanceConfirmationDialog(String title, String message, int type,
                                                                    String positiveButton, String negativeButton) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("info", message);
        bundle.putInt("type", type);
        bundle.putString("positive_button", positiveButton);
        bundle.putString("negative_button", negativeButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same pattern as the confirmation dialog; the expected password travels in the arguments
     * under "password".
     */
    public EnterPasswordDialogFragment getInstanceEnterPassword(String password, String title, String message) {
        EnterPasswordDialogFragment fragment = new EnterPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("password", password);
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }
}
