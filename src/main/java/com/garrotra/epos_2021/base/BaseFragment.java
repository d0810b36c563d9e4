package com.garrotra.epos_2021.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garrotra.epos_2021.MyApp;
import com.garrotra.epos_2021.comman.MyPreferences;
import com.garrotra.epos_2021.daos.AppDatabase;

public class BaseFragment extends Fragment {
    // Set where declared: subclasses read them in their own field initialisers
    protected MyApp myApp = MyApp.getInstance();
    protected MyPreferences myPreferences = myApp.myPreferences;
    protected AppDatabase appDatabase = myApp.appDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manageIntents();
    }

    protected void manageIntents() {
    }
}
