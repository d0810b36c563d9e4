/* Stand-in for Fast Android Networking's request (see AndroidNetworking). */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public <T> void getAsObject(Class<T> objectClass, ParsedRequestListener<T> listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(new ANError(0, null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                int code = response.code();
                response.close();
                if (!response.isSuccessful()) {
                    mainHandler.post(() -> listener.onError(new ANError(code, body, null)));
                    return;
                }
                try {
                    T parsed = new Gson().fromJson(body, objectClass);
                    mainHandler.post(() -> listener.onResponse(parsed));
                } catch (RuntimeException e) {
                    // If Gson cannot parse the body, this stub reports the HTTP code and keeps the
                    // body, whereas the library reports an error code of 0.
                    mainHandler.post(() -> listener.onError(new ANError(code, body, e)));
                }
            }
        });
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addBodyParameter(String key, String value) {
            form.add(key, value == null ? "" : value);
            return this;
        }

        public ANRequest build() {
            Request.Builder builder = new Request.Builder().url(url);
            if (method.equals("POST")) {
                builder.post(form.build());
            }
            return new ANRequest(builder.build());
        }
    }
}
