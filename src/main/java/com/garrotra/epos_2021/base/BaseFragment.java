/*
 * Base class for the app's fragments. It gives subclasses shared references to the app,
 * preferences and database, calls the manageIntents hook from onCreate, shows the server's error
 * message as a snack, and posts a single status value to the server.
 */
package com.garrotra.epos_2021.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.daos.AppDatabase;
import com.garrotra.epos_2021.models.ApiError;
import com.garrotra.epos_2021.utils.ToastUtils;

public class BaseFragment extends Fragment {
    // Set where declared: subclasses read them in their own field initialisers
    protected MyApp myApp = MyApp.getInstance();
    protected MyPreferences myPreferences = myApp.myPreferences;
    protected AppDatabase appDatabase = myApp.appDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before onCreateView, so overrides can read arguments but
        // no views yet.
        manageIntents();
    }

    /**
     * Empty by default; subclasses override it.
     */
    protected void manageIntents() {
    }

    // The server's message, or the fallback when it sent none
    protected void showError(ANError anError, String fallback) {
        // When no ApiError can be parsed from the response, the fallback text is shown.
        ApiError apiError = anError.getErrorAsObject(ApiError.class);
        ToastUtils.makeSnackToast(getActivity(), apiError != null ? apiError.getMessage() : fallback);
    }

    // Sends a new status to the server, then runs onDone
    protected void postStatus(String url, String key, String status, Runnable onDone) {
        // Sends key=status as a form field and ignores the response body. onDone runs only on
        // success; on failure, only the error snack is shown.
        AndroidNetworking.post(url)
                .addBodyParameter(key, status)
                .build().getAsObject(Object.class, new ParsedRequestListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        onDone.run();
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError, "The status was not sent");
                    }
                });
    }
}
