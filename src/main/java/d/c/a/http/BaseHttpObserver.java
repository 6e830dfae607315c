/*
 * Funnels every outcome of an Rx HTTP stream into a single onResult(code, data) callback. Each
 * emitted value arrives with code 0, and each error is mapped to a negative code by its type and,
 * for HTTP errors, by its status. Subclasses implement onResult and may override onAuthFailed,
 * which runs right after the 401 code is delivered. onError, onNext and dispatchResult are final,
 * and exceptions thrown from onResult are logged rather than passed back into the stream.
 */
package d.c.a.http;

import com.google.gson.stream.MalformedJsonException;

import app.support.FileLogger;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import io.reactivex.observers.DisposableObserver;

public abstract class BaseHttpObserver<T> extends DisposableObserver<T> {

    @Override
    public final void onError(Throwable throwable) {
        FileLogger.error(getClass().getName(), "onError", throwable);
        // A socket timeout from OkHttp and an RxJava TimeoutException both count as a timeout and
        // report -1.
        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
            // timeout
            dispatchResult(-1, null);
        } else if (throwable instanceof UnknownHostException | throwable instanceof ConnectException) {
            dispatchResult(-2, null);
        } else if (throwable instanceof MalformedJsonException || throwable instanceof JsonSyntaxException) {
            dispatchResult(-3, null);
        } else if (throwable instanceof HttpException) {
            int errCode = ((HttpException) throwable).code();
            switch (errCode) {
                case 400:
                    dispatchResult(-4, null);
                    break;
                case 401:
                    // The -5 result is delivered before onAuthFailed runs. Any exception inside
                    // onAuthFailed is caught and logged, so error handling still finishes
                    // normally.
                    dispatchResult(-5, null);
                    try {
                        onAuthFailed((HttpException) throwable);
                    } catch (Exception ex) {
                        if (FileLogger.isEnabled())
                            FileLogger.error("RespObserver", "onError 401 handling", ex);
                    }
                    break;
                case 403:
                    dispatchResult(-6, null);
                    break;
                case 404:
                    dispatchResult(-7, null);
                    break;
                // Any other status, such as 500 or 502, reports -3, the same code used for
                // malformed JSON, so the code alone does not separate the two cases.
                default:
                    dispatchResult(-3, null);
                    break;
            }
        } else {
            // Any other throwable reports -9, including exceptions thrown by operators earlier in
            // the stream.
            dispatchResult(-9, null);
        }
    }

    @Override
    public final void onNext(T value) {
        dispatchResult(0, value);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onResult(int code, T data);

    public void onAuthFailed(HttpException error) {
        if (FileLogger.isEnabled())
            FileLogger.debug("HttpObserver", "onAuthFailed");
    }

    public final void dispatchResult(int code, T data) {
        try {
            onResult(code, data);
        } catch (Exception ex) {
            FileLogger.error(getClass().getName(), "complete", ex);
        }
    }

}
