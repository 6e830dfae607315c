/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android.http.ResponseInfo): the outcome of one
 * upload as the upload host answered it.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

    public static final int Cancelled = -2;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
