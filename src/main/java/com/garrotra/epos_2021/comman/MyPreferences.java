/*
 * Keeps the login answer in the private "epos_preferences" store as Gson JSON strings. Each getter
 * parses its string anew and returns a fresh object. saveLogin writes every key in one edit.
 * Getters return null for single objects and an empty list for lists when nothing is stored. The
 * registered device's type and the admin's selected business decide which device prints and which
 * printer it uses.
 */
package com.garrotra.epos_2021.comman;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrotra.epos_2021.models.Device;
import com.garrotra.epos_2021.models.LoginResponse;
import com.garrotra.epos_2021.models.PrintSetting;
import com.garrotra.epos_2021.models.Printer;
import com.garrotra.epos_2021.models.SiteSetting;
import com.garrotra.epos_2021.models.User;
import com.garrotra.epos_2021.models.UserPermission;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyPreferences {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences("epos_preferences", Context.MODE_PRIVATE);
    }

    public void saveLogin(String serverUrl, LoginResponse response) {
        // Defaults to "auto". The loop does not stop at the first match, so the last
        // "order_sync_mode" entry with a non-empty value wins.
        String orderSyncMode = "auto";
        if (response.settings != null) {
            for (SiteSetting setting : response.settings) {
                if ("order_sync_mode".equalsIgnoreCase(setting.name) && !Validators.isNullOrEmpty(setting.value)) {
                    orderSyncMode = setting.value;
                }
            }
        }
        // One apply writes all keys together: memory is updated at once and disk later. A null
        // field is stored as the JSON string "null", which reads back as null.
        preferences.edit()
                .putString("server_url", serverUrl)
                .putString("logged_in_user", gson.toJson(response.user))
                .putString("logged_in_admin", gson.toJson(response.admin))
                .putString("registered_device", gson.toJson(response.device))
                .putString("user_permission", gson.toJson(response.permissions))
                .putString("site_settings", gson.toJson(response.settings))
                .putString("print_settings", gson.toJson(response.print_settings))
                .putString("order_sync_mode", orderSyncMode)
                .apply();
    }

    public String getServerUrl() {
        return preferences.getString("server_url", null);
    }

    public User getLoggedInUser() {
        // A missing key parses to null, which is how LoginActivity tells that nobody is logged in.
        return gson.fromJson(preferences.getString("logged_in_user", null), User.class);
    }

    public User getLoggedInAdmin() {
        return gson.fromJson(preferences.getString("logged_in_admin", null), User.class);
    }

    public Device getRegisteredDevice() {
        return gson.fromJson(preferences.getString("registered_device", null), Device.class);
    }

    public UserPermission getUserPermission() {
        return gson.fromJson(preferences.getString("user_permission", null), UserPermission.class);
    }

    public ArrayList<SiteSetting> getSiteSettings() {
        ArrayList<SiteSetting> settings = gson.fromJson(preferences.getString("site_settings", null),
                new TypeToken<ArrayList<SiteSetting>>() {}.getType());
        // A missing key becomes an empty list, so callers can always iterate the result.
        return settings == null ? new ArrayList<>() : settings;
    }

    public List<PrintSetting> getPrintSetting() {
        List<PrintSetting> printSettings = gson.fromJson(preferences.getString("print_settings", null),
                new TypeToken<ArrayList<PrintSetting>>() {}.getType());
        return printSettings == null ? new ArrayList<>() : printSettings;
    }

    public String getBusinessId() {
        User admin = getLoggedInAdmin();
        // Null when there is no stored admin or no selected business.
        return admin == null || admin.selected_business == null ? null : admin.selected_business.id;
    }

    public String getOrderSyncMode() {
        // Before any login the mode reads as "auto", the same default saveLogin uses.
        return preferences.getString("order_sync_mode", "auto");
    }

    // This device is the one that prints the orders other devices send
    public boolean isLocalDevice() {
        Device device = getRegisteredDevice();
        // Compared ignoring case. A device whose type is neither "local" nor "remote" is neither
        // kind, and at most one of the two checks can be true.
        return device != null && "local".equalsIgnoreCase(device.type);
    }

    // This device sends its orders to the local device for printing
    public boolean getRemoteDeviceEnableStatus() {
        Device device = getRegisteredDevice();
        return device != null && "remote".equalsIgnoreCase(device.type);
    }

    // The business's default printer, when this device prints itself
    public Printer getDefaultPrinter() {
        return getDefaultPrinter(false);
    }

    // forcefully: the default printer even when this device sends its printing to the local device
    public Printer getDefaultPrinter(boolean forcefully) {
        User admin = getLoggedInAdmin();
        // Returns null for a remote device unless forcefully is set, and also when there is no
        // admin or business. Otherwise, the first printer marked is_default wins, and null means
        // none is marked.
        if ((!forcefully && getRemoteDeviceEnableStatus()) || admin == null || admin.selected_business == null) {
            return null;
        }
        for (Printer printer : admin.selected_business.printers) {
            if (printer.is_default) return printer;
        }
        return null;
    }
}
