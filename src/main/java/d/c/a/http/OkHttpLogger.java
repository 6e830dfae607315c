package d.c.a.http;

import app.support.FileLogger;

import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        // the login cookie header must not reach the log
        if (message != null && message.regionMatches(true, 0, "X-CK:", 0, 5)) {
            message = "X-CK: <redacted>";
        }
        // the refresh key in request URLs must not reach the log either
        if (message != null && message.contains("refresh_key=")) {
            // Keeps the parameter name and masks the value up to the next '&' or whitespace, e.g.
            // "?refresh_key=abc&x=1" becomes "?refresh_key=<redacted>&x=1".
            message = message.replaceAll("(refresh_key=)[^&\\s]*", "$1<redacted>");
        }
        FileLogger.debug("OkHttp", message);
    }

}
