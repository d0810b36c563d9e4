/*
 * Login screen. It collects a server address, username and password, posts them to the login
 * endpoint and, on success, writes the returned statuses, floors, tables and prep locations to
 * Room and the rest to preferences before opening MainActivity. If a logged-in user is already
 * stored, the form is skipped entirely. ApiEndPoints.init must run before ApiEndPoints.login is
 * read, because the endpoint is built from the typed address.
 */
package com.garrotra.epos_2021.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.garrotra.R;
import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.Validators;
import com.garrotra.epos_2021.daos.AppDatabase;
import com.garrotra.epos_2021.models.ApiError;
import com.garrotra.epos_2021.models.Floor;
import com.garrotra.epos_2021.models.LoginResponse;
import com.garrotra.epos_2021.network.ApiEndPoints;

// The launcher: logs in to the business's server and keeps what it answers
public class LoginActivity extends AppCompatActivity {
    private EditText etServerUrl, etUsername, etPassword;
    private TextView tvError;
    private Button btnLogin;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        // Returns before setContentView, so the view fields stay unset; openMain finishes this
        // activity anyway.
        if (myApp.myPreferences.getLoggedInUser() != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        etServerUrl = findViewById(R.id.etServerUrl);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        tvError = findViewById(R.id.tvError);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        String serverUrl = etServerUrl.getText().toString().trim();
        // Only the address and username are required; an empty password is still sent.
        if (Validators.isNullOrEmpty(serverUrl) || Validators.isNullOrEmpty(etUsername.getText().toString())) {
            tvError.setText("Please enter the server address and your username");
            return;
        }
        tvError.setText("");
        // Disabled so a second tap cannot send a second request. It is re-enabled only on the two
        // failure paths, because success closes the screen.
        btnLogin.setEnabled(false);
        ApiEndPoints.init(serverUrl);
        AndroidNetworking.post(ApiEndPoints.login)
                .addBodyParameter("username", etUsername.getText().toString().trim())
                .addBodyParameter("password", etPassword.getText().toString())
                .build().getAsObject(LoginResponse.class, new ParsedRequestListener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        try {
                            AppDatabase db = myApp.appDatabase;
                            // Statuses, floors, each floor's tables and prep locations are written
                            // in that order. Any exception, such as a null list in the answer,
                            // lands in the catch block, and rows written before the failure stay
                            // in the database.
                            db.tableStatusDao().insertMultiple(response.table_statuses);
                            db.floorDao().insertMultiple(response.floors);
                            for (Floor floor : response.floors) {
                                db.tableDao().insertMultiple(floor.tables);
                            }
                            db.prepLocationDao().insertMultiple(response.prep_locations);
                            // saveLogin must come before loadLogin, which reads the values back.
                            // apply updates the in-memory preferences at once, so loadLogin sees
                            // them.
                            myApp.myPreferences.saveLogin(serverUrl, response);
                            myApp.loadLogin();
                            openMain();
                        } catch (Exception e) {
                            e.printStackTrace();
                            btnLogin.setEnabled(true);
                            tvError.setText("The server's answer could not be read");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        btnLogin.setEnabled(true);
                        // The error body is parsed as ApiError; when nothing can be parsed, the
                        // generic message is shown instead.
                        ApiError apiError = anError.getErrorAsObject(ApiError.class);
                        tvError.setText(apiError != null ? apiError.getMessage() : "The server could not be reached");
                    }
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from MainActivity does not return to it.
        finish();
    }
}
