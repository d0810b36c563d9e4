/*
 * Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which no registry here
 * serves: only the calls this app makes. Requests go out over OkHttp, answers are parsed with Gson and handed
 * to the listener on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }
}
