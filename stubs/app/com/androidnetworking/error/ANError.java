/* Stand-in for Fast Android Networking's error (see AndroidNetworking). */
package com.androidnetworking.error;

import com.google.gson.Gson;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;

    public ANError(int errorCode, String errorBody, Throwable cause) {
        super(cause == null ? "HTTP " + errorCode : cause.getMessage(), cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    // 0 when no answer came
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A body Gson cannot parse throws here; the library returns null instead.
     */
    public <T> T getErrorAsObject(Class<T> objectClass) {
        return errorBody == null ? null : new Gson().fromJson(errorBody, objectClass);
    }
}
